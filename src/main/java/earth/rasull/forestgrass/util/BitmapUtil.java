/*
 * Builds solid-colour bitmaps from a colour string, either as a plain fill or as a rounded
 * rectangle on a transparent background. Every method first raises the width and height to at
 * least 1 and uses opaque black when the colour is empty. If parsing fails, the colour stays 0,
 * which is fully transparent, and the error is logged.
 */
package earth.rasull.forestgrass.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;

import java.util.Arrays;

public class BitmapUtil {

    public static Bitmap getDrawableByColor(String backgroundColor, int width, int height ) {
        // Bitmap.createBitmap rejects sizes below 1, so 0 or negative values become 1.
        width = width < 1 ? 1 : width;
        height = height < 1 ? 1 : height;

        backgroundColor = ValidateUtil.isEmpty(backgroundColor) ? "#FF000000" : backgroundColor;

        int backgroundColorInt = 0;
        try {
            backgroundColorInt = Color.parseColor(backgroundColor);
        } catch (Exception e) {
            Log.e("BitmapUtil", e.toString());
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setColor(backgroundColorInt);
        RectF rectF = new RectF(0, 0, width, height);
        float[] r = {20, 20, 20, 20, 20, 20, 20, 20};
        // Corners use a fixed radius of 20 pixels on both axes, and the pixels outside the rounded
        // corners stay transparent.
        canvas.drawRoundRect(rectF, r[0], r[0], paint);

        return output;


    }


    public static Bitmap getBitmapByColor(String backgroundColor, int width, int height) {
        width = width < 1 ? 1 : width;
        height = height < 1 ? 1 : height;

        backgroundColor = ValidateUtil.isEmpty(backgroundColor) ? "#FF000000" : backgroundColor;

        int backgroundColorInt = 0;
        try {
            backgroundColorInt = Color.parseColor(backgroundColor);
        } catch (Exception e) {
            Log.e("BitmapUtil", e.toString());
        }

        // This fills width × height pixels, so 100 × 50 gives 5000 ints, each set to the colour.
        // Very large sizes can overflow int or use a lot of memory.
        int size = width * height;
        int[] colors = new int[size];

        Arrays.fill(colors, 0, size, backgroundColorInt);

        Bitmap bmp = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);

        return bmp;
    }




    /**
     * Same rounded shape as above, but the caller chooses the radius r, which is applied to all
     * eight corner radii.
     */
    public static Bitmap getBitmapByColor(String backgroundColor, int width, int height, float r) {
        width = width < 1 ? 1 : width;
        height = height < 1 ? 1 : height;

        backgroundColor = ValidateUtil.isEmpty(backgroundColor) ? "#FF000000" : backgroundColor;

        int backgroundColorInt = 0;
        try {
            backgroundColorInt = Color.parseColor(backgroundColor);
        } catch (Exception e) {
            Log.e("BitmapUtil", e.toString());
        }


        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setColor(backgroundColorInt);
        RectF rectF = new RectF(0, 0, width, height);
        float[] r2 = new float[8];

        Arrays.fill(r2, r);

        RoundRectShape rr = new RoundRectShape(r2, null, null);
        // The shape must be resized to the bitmap before draw, or it keeps its default size.
        rr.resize(width, height);
        rr.draw(canvas, paint);

        return output;


    }


}
