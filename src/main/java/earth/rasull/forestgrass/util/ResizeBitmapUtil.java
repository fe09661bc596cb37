package earth.rasull.forestgrass.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResizeBitmapUtil {
    /**
     * Returns an image file that fits maxWidth x maxHeight, aspect kept: the source itself when it
     * already fits or can't be decoded, else a scaled copy in the temp folder under the same name.
     */
    public static File resize(File source, int maxWidth, int maxHeight) {
        if (!source.isFile()) {
            return source;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0 || (width <= maxWidth && height <= maxHeight)) {
            return source;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            return source;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        boolean png = source.getName().toLowerCase().endsWith(".png");
        File dir = new File(System.getProperty("java.io.tmpdir"), "resized");
        dir.mkdirs();
        File result = new File(dir, source.getName());
        try (FileOutputStream out = new FileOutputStream(result)) {
            scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        }
        return result;
    }
}
