package earth.rasull.forestgrass.util.imageOpener;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface class for providing callback on Image Opener
 */
public interface IImageOpenerListener {
    /**
     * Method call after image opening
     * @param image bitmap with taken image
     * @param uri uri given to the opener
     */
    public void onOpen(Bitmap image, Uri uri);
}
