package earth.rasull.forestgrass.util.errorReport;

import android.content.Context;

import earth.rasull.forestgrass.util.file.loader.FileLoader;
import earth.rasull.forestgrass.util.file.loader.IFileLoaderListener;

/**
 * Sends error text through FileLoader. The outcome of the request is ignored.
 */
public class ErrorReporter implements IFileLoaderListener {
    private Context context;

    public void send(String text) {
        // Nothing is sent until setContext has supplied a context.
        if (this.context == null) {
            return;
        }

        FileLoader fileLoader = new FileLoader(this.context, this);
        // Layout FileLoader expects: URL, command id, method, then alternating name/value pairs
        // for the POST body.
        fileLoader.execute(
                new String[]{
                        "http://errors.example/script/androidErrorReport.php",
                        "ERFAffirmatorsendErrorReport",
                        "POST",
                        "app",
                        "affirmator",
                        "type",
                        "error",
                        "info",
                        text
                }
        );
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Neither outcome triggers a retry or a log entry.
     */
    @Override
    public void onFileLoadingSuccess(String fileContent, String id) {

    }

    @Override
    public void onFileLoadingFailed(String error, String id) {

    }
}
