package earth.rasull.forestgrass.affirmator.coverPack.coverPackLoader;

/**
 * Told once, on the main thread, when a cover pack download has ended.
 */
public interface ICoverPackLoaderControllerListener {
    void onCoverPackLoaderResult(int packId, boolean isSuccess, String message);
}
