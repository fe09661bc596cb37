package earth.rasull.forestgrass.affirmator.coverPack.coverPackLoader;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Disk checks for cover packs. Placeholder until the cover packs issue (10) writes it.
 */
public class CoverPackUtil {
    public static boolean freeSpaceEnough(Context context, DisplayMetrics displayMetrics) {
        throw new UnsupportedOperationException("cover pack disk check is not written yet (issue 10)");
    }
}
