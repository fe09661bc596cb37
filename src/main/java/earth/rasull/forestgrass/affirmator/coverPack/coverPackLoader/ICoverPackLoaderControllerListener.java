package earth.rasull.forestgrass.affirmator.coverPack.coverPackLoader;

/**
 * Called once per startLoadPack, on the main thread, when the pack is loaded or has failed.
 */
public interface ICoverPackLoaderControllerListener {
    void onCoverPackLoaderResult(int packId, boolean isSuccess, String message);
}
