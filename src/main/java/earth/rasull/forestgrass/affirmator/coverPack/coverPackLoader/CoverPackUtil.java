package earth.rasull.forestgrass.affirmator.coverPack.coverPackLoader;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

public class CoverPackUtil {

    /**
     * Most pictures one pack holds, in each of its two orientations.
     */
    private static final int MAX_IMAGES_AMOUNT = 50;

    /**
     * The pack folder lies under the app's files, named by pack id.
     */
    public static File getPackDir(Context context, int packId) {
        return new File(new File(context.getFilesDir(), "coverPacks"), String.valueOf(packId));
    }

    /**
     * A JPEG cover takes about half a byte per pixel of the screen; a pack holds a landscape and
     * a portrait copy of each cover, and the zip needs no room of its own, since it is unpacked
     * while it streams in.
     */
    public static boolean freeSpaceEnough(Context context, DisplayMetrics displayMetrics) {
        long packSize = (long) displayMetrics.widthPixels * displayMetrics.heightPixels / 2 * 2 * MAX_IMAGES_AMOUNT;
        return context.getFilesDir().getUsableSpace() > packSize;
    }
}
