/*
 * Outcome of one request: either an error message or a response body.
 */
package earth.rasull.forestgrass.util.file.loader;

public class FileLoaderResult {
    public String errorMessage = null;
    public String fileContent = null;
}
