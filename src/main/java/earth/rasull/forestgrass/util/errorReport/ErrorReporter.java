package earth.rasull.forestgrass.util.errorReport;

import android.content.Context;
import android.os.AsyncTask;

import earth.rasull.forestgrass.util.file.loader.FileLoader;
import earth.rasull.forestgrass.util.file.loader.IFileLoaderListener;

/**
 * Sends error text through FileLoader and waits until the request has ended, so a crash report is
 * out before the process ends. The outcome of the request is ignored.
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
        // for the POST body. The request runs on a pool thread (the crashing thread may be the main
        // thread, where the network is not allowed), and is not queued behind other loaders.
        fileLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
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
        try {
            fileLoader.get();
        } catch (Exception e) {
            // the report is lost, as when the request fails
        }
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
