/*
 * Callbacks from FileLoader on the main thread, each carrying the request's command id.
 */
package earth.rasull.forestgrass.util.file.loader;

public interface IFileLoaderListener {
    void onFileLoadingSuccess(String fileContent, String id);

    void onFileLoadingFailed(String error, String id);
}
