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
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return source;
        }
        boolean png = source.getName().toLowerCase().endsWith(".png");
        File dir = new File(System.getProperty("java.io.tmpdir"), "resized");
        dir.mkdirs();
        File result = new File(dir, source.getName());
        try (FileOutputStream out = new FileOutputStream(result)) {
            out.write(ByteArrayFromViewUtil.getByteArrayFromBitmap(bitmap, maxWidth, maxHeight, 90,
                    png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG));
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        }
        return result;
    }
}
