/*
 * ImagePreloader calls this after it handles the result for its current url, whether or not a
 * bitmap arrived.
 */
package earth.rasull.forestgrass.util.imagePreloader;

public interface IImageLoaderListener {
    public void onImageShow();
}
