/*
 * Gives the decoded bitmap, or null on failure, along with its url and the id of the task that
 * loaded it.
 */
package earth.rasull.forestgrass.util.imagePreloader;

import android.graphics.Bitmap;

public interface IImageLoaderAsyncListener {
    public void onImageLoaded(Bitmap bitmap, String imageUrl, int id);
}
