/*
 * Resolves which picture a BackgroundData should show and puts it into an ImageView or a
 * RemoteViews. getImageUri builds the data; for a file-backed pack, it looks for cover_N.jpg in
 * the orientation folder of the pack directory and turns that file into a FileProvider content
 * URI. If no URI results, it looks up the drawable named cover_N in the app's package instead. The
 * setImageView methods and createBitmapByData prefer that drawable id and fall back to decoding
 * the URI, returning false or null when neither gives an image.
 */
package earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import earth.rasull.forestgrass.util.ValidateUtil;

import java.io.File;
import java.io.InputStream;

public class ImageSelectorHelper {


    /**
     * Get background image uri for future use.
     * <p>
     * Try create uri. If fail - return data without uri
     */

    public static BackgroundData getImageUri(Context context, String orientation, int coverPackId,
                                             String coverPackDir, int coverPackImagesAmount,
                                             int coverId) {
        BackgroundData data = new BackgroundData(orientation,
                coverPackId, coverPackDir, coverPackImagesAmount, coverId);
        // if cover pack is stored in files
        if (coverPackId != 0 && coverPackImagesAmount > 0) {
            if (ValidateUtil.notEmpty(coverPackDir)) {
                // Uses data.coverId rather than the argument, because the constructor may have
                // replaced an out-of-range id. For example, dir "packs/5", orientation "portrait"
                // and id 12 give packs/5/portrait/./cover_12.jpg.
                String coverName = "cover_" + data.coverId + ".jpg";
                String coverPath = coverPackDir + File.separator + orientation + File.separator;
                File f = new File(coverPath, ".");
                f = new File(f, coverName);
                if (f.exists()) {
                    try {
                        // getUriForFile throws when the file lies outside the provider's
                        // configured paths. The catch logs this and leaves imageUri null, so the
                        // drawable fallback runs.
                        Uri uri = FileProvider.getUriForFile(context,
                                "earth.rasull.forestgrass.affirmator.fileprovider", f);
                        context.grantUriPermission(context.getPackageName(),
                                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        data.imageUri = uri;
                    } catch (Exception e) {
                        Log.e("ERFAffirmator", e.toString());
                    }
                }
            }
        }
        initDataIfEmpty(context, data);
        return data;
    }

    /**
     * getIdentifier returns 0 when no such drawable exists, and the drawing methods read 0 as no
     * resource.
     */
    private static void initDataIfEmpty(Context context, BackgroundData data) {
        if (data.imageUri == null) {
            data.resourceId = context.getResources()
                    .getIdentifier("cover_" + data.coverId,
                            "drawable", context.getPackageName());
        }
    }

    /**
     * Try set image from resources or bitmap to the view.
     * If fail, return false.
     *
     * @param remoteViews RemoteViews
     * @return true if success
     */
    public static boolean setImageView(Context context, BackgroundData data,
                                       RemoteViews remoteViews, int viewId) {
        // The drawable id takes priority over the URI. With neither, createBitmapByData returns
        // null and this method returns false.
        if (data.resourceId > 0) {
            remoteViews.setImageViewResource(viewId, data.resourceId);
            return true;
        } else {
            try {
                Bitmap bitmapPhoto = createBitmapByData(context, data);
                if (bitmapPhoto != null) {
                    remoteViews.setImageViewBitmap(viewId, bitmapPhoto);
                    return true;
                }
            } catch (Exception e) {
                Log.e("ERFAffirmator", e.toString());
            }
        }
        return false;
    }

    /**
     * Try set image from resources or bitmap to the view.
     * If fail, return false.
     *
     * @param imageView ImageView
     * @return true if success
     */
    public static boolean setImageView(Context context, BackgroundData data,
                                       ImageView imageView) {
        if (data.resourceId > 0) {
            imageView.setImageResource(data.resourceId);
            return true;
        } else {
            try {
                Bitmap bitmapPhoto = createBitmapByData(context, data);
                if (bitmapPhoto != null) {
                    imageView.setImageBitmap(bitmapPhoto);
                    return true;
                }
            } catch (Exception e) {
                Log.e("ERFAffirmator", e.toString());
            }
        }
        return false;
    }

    public static Bitmap createBitmapByData(Context context, BackgroundData data) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at full resolution; inScaled lets resource decoding scale the bitmap to the
            // screen density.
            options.inSampleSize = 1;
            options.inScaled = true;

            Bitmap bitmapPhoto = null;
            if (data.resourceId > 0) {
                bitmapPhoto = BitmapFactory.decodeResource(context.getResources(), data.resourceId, options);
            } else {
                if (data.imageUri != null) {
                    // Opening a missing or unreadable URI throws, and the outer catch logs it
                    // before returning null. The finally block closes the stream even when
                    // decoding fails.
                    InputStream stream = context.getContentResolver().openInputStream(data.imageUri);
                    try {
                        // decodeStream returns null for data it cannot decode, which also ends in
                        // a null result.
                        bitmapPhoto = BitmapFactory.decodeStream(stream, null, options);
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                    }
                }
            }
            if (bitmapPhoto != null) {
                return bitmapPhoto;
            }
        } catch (Exception e) {
            Log.e("ERFAffirmator", e.toString());
        }
        return null;
    }

}
