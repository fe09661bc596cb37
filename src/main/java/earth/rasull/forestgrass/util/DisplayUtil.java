/*
 * Answers geometry questions for the UI: orientation from width against height, display size and
 * metrics from a WindowManager, and dp and pixel conversion by system density. decodeFile loads a
 * bitmap with memory kept low by reading its bounds first, and the getScaledBitmap overloads fit a
 * bitmap to a target area. The other helpers resize, fade or fullscreen views and dialogs, and
 * report whether a display is on. Nothing is stored between calls.
 */
package earth.rasull.forestgrass.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DisplayUtil {
    /**
     * Only a strictly taller bitmap is portrait, so a square one counts as landscape; the Display
     * overload below applies the same rule to the display's current size.
     */
    public static int getOrientation(Bitmap bitmap) {
        if (bitmap.getWidth() < bitmap.getHeight()) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getOrientation(Display d) {
        Point displaySize = getSize(d);
        if (displaySize.x < displaySize.y) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Point getDisplaySize(WindowManager wm) {
        return getSize(wm.getDefaultDisplay());
    }

    private static Point getSize(Display d) {
        Point displaySize = new Point();
        d.getSize(displaySize);

        return displaySize;
    }

    @SuppressWarnings("deprecation")
    private static Point getSizeOld(Display d) {
        Point displaySize = new Point();
        displaySize.set(d.getWidth(), d.getHeight());

        return displaySize;
    }

    public static float getDisplayScaledDensity(WindowManager wm) {
        return getDisplayMetrics(wm).scaledDensity;
    }

    public static DisplayMetrics getDisplayMetrics(WindowManager wm) {
        Display d = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        return metrics;
    }

    /**
     * Decodes in two passes over fresh streams. The first reads only the size. The second reads
     * the pixels, subsampled by the largest power of two that keeps both sides at or above the
     * request. A missing file gives null, and a zero or negative request decodes at full size.
     */
    public static Bitmap decodeFile(File f, float reqWidth, float reqHeight) {
        Bitmap bitmap = null;
        try {

            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, boundsOptions);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            if (reqWidth > 0 && reqHeight > 0 && (boundsOptions.outWidth > reqWidth || boundsOptions.outHeight > reqHeight)) {
                int scale = 1;
                // Example: 4000x3000 with a request of 1000x700 doubles scale to 2, then to 4
                // (1000 and 750 still fit), and stops before 8, which yields about 1000x750.
                while (boundsOptions.outWidth / scale / 2 >= reqWidth && boundsOptions.outHeight / scale / 2 >= reqHeight) {
                    scale *= 2;
                }
                decodeOptions.inSampleSize = scale;
            }
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, decodeOptions);
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.e("ERFAffirmator", e.getMessage());
        }
        return null;
    }

    /**
     * Only a bitmap larger than the pan in some side is scaled, and always to panW. Portrait fits
     * the shorter side to panW and landscape the longer one, so 2000x1000 with panW 500 gets 0.5
     * (1000x500) or 0.25 (500x250). With fillBackground, a bitmap whose own orientation differs
     * from the requested one is also turned 90 degrees after scaling, in the same new bitmap.
     */
    public static Bitmap getScaledBitmap(Bitmap bm, float panW, float panH, int orientation, boolean fillBackground) throws Exception {
        if (bm == null) return null;

        float origW = bm.getWidth();
        float origH = bm.getHeight();
        float scaleCoefficient = 1f;
        Matrix mtx = new Matrix();
        if (origW > panW || origH > panH) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                scaleCoefficient = panW / Math.min(origW, origH);
                Log.i("ERFAffirmator", "PORTRAIT  origW : " +

                        origW + " origH : " + origH + " panW : " + panW
                        + " panH : " + panH + " scaleCoefficient : "
                        + scaleCoefficient);

            } else {
                scaleCoefficient = panW / Math.max(origW, origH);

                Log.i("ERFAffirmator", "LANDSCAPE  origW : " + origW
                        + " origH : " + origH + " panW : " + panW + " panH : "
                        + panH + " scaleCoefficient : " + scaleCoefficient);

            }
            mtx.postScale(scaleCoefficient, scaleCoefficient);
        }
        if (fillBackground && orientation != getOrientation(bm)) {
            mtx.postRotate(90);
        }

        bm = Bitmap.createBitmap(bm, 0, 0, (int) origW, (int) origH, mtx, false);

        return bm;
    }

    /**
     * Fits the bitmap inside panW by panH and keeps its aspect ratio by using the smaller side
     * ratio: 2000x1000 in 500x800 gives min(0.25, 0.8), so 500x250. Bitmaps already inside keep
     * their size.
     */
    public static Bitmap getScaledBitmap(Bitmap bm, float panW, float panH) throws Exception {
        if (bm == null) return null;

        float origW = bm.getWidth();
        float origH = bm.getHeight();
        float scaleCoefficient = 1;
        if (origW > panW || origH > panH) {
            float coefW = panW / origW;
            float coefH = panH / origH;
            scaleCoefficient = Math.min(coefW, coefH);
        }
        bm = Bitmap.createScaledBitmap(bm, (int) (scaleCoefficient * origW), (int) (scaleCoefficient * origH), false);
        return bm;
    }

    public static void setDialogFullscreen(Dialog dialog) {

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Reads the laid-out size, so it needs to run after layout, before which both sides are 0. The
     * view must already have layout parameters.
     */
    public static void makeSquareByMinSide(View v) {
        if (v != null) {
            int minSide = Math.min(v.getWidth(), v.getHeight());
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = minSide;
            lp.height = minSide;
            v.setLayoutParams(lp);
        }
    }

    public static void makeSquareByMinSide(View v, int sideSize) {
        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = sideSize;
            lp.height = sideSize;
            v.setLayoutParams(lp);
        }
    }

    /**
     * The animator starts by itself on the next frame, and nothing here waits for the fade to
     * finish.
     */
    public static void animateAlpha(View v, float alpha, int duration){
        v.animate().alpha(alpha).setDuration(duration);
    }

    // True if at least one display is switched on.
    public static boolean isDisplayActive(Context context){
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : dm.getDisplays()) {
            if (display.getState() == Display.STATE_ON) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the system density, with 160 dpi as one pixel per dp. At 480 dpi, 30 px gives 10 dp,
     * and convertDpToPixel turns 10 dp back into 30 px. Both round to the nearest integer.
     */
    public static int convertPixelsToDp(float px){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    public static int convertDpToPixel(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }
}
