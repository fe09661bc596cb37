/*
 * Scales a bitmap down to fit a maximum box while keeping its aspect ratio, then compresses it to
 * JPEG or PNG bytes.
 */
package earth.rasull.forestgrass.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ByteArrayFromViewUtil {


    public static byte[] getByteArrayFromBitmap(
            Bitmap image,
            int maxWidth,
            int maxHeight,
            int quality,
            Bitmap.CompressFormat jpgOrPng) {


        boolean resize = false;

        float width = image.getWidth();
        float height = image.getHeight();


        if (width > maxWidth) {
            resize = true;
            // width is a float, so this is float division. For example, 2000×1000 with maxWidth
            // 1000 gives a coefficient of 0.5 and a size of 1000×500.
            float coeff = maxWidth / width;
            width = width * coeff;
            height = height * coeff;
        }

        // This runs after the width step and checks the already-scaled height. For example,
        // 800×1600 with a 1000 limit gives 0.625 and a size of 500×1000.
        if (height > maxHeight) {
            resize = true;
            float coeff = maxHeight / height;
            width = width * coeff;
            height = height * coeff;
        }


        if (resize) {
            // The cast drops fractions, so a size can end up one pixel smaller. Images inside the
            // limits are not copied.
            image = Bitmap.createScaledBitmap(image, (int) width, (int) height, true);
        }


        // Quality is clamped to 1–100 as compress expects; PNG ignores it.
        if (quality > 100) {
            quality = 100;
        } else if (quality < 1) {
            quality = 1;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(jpgOrPng, quality, stream);
        return stream.toByteArray();
    }


}
