package earth.rasull.forestgrass.affirmator.coverPack.coverPackLoader;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Downloads a cover pack. Placeholder until the cover packs issue (10) writes it.
 */
public class CoverPackLoaderController {
    public void startLoadPack(Context context, DisplayMetrics displayMetrics, String productId, int packId,
                              String orderId, String title, ICoverPackLoaderControllerListener listener) {
        throw new UnsupportedOperationException("cover pack download is not written yet (issue 10)");
    }
}
