/*
 * Runs one HTTP request off the main thread and reports the outcome to a listener. The String
 * arguments are laid out as: [0] URL, [1] command id, [2] method, [3..] alternating name/value
 * pairs. doInBackground hands them to FileLoaderExecute, then onPostExecute runs on the main
 * thread and chooses the callback by whether an error message was set. Afterwards it drops the
 * listener and context, so each task calls back at most once.
 */
package earth.rasull.forestgrass.util.file.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class FileLoader extends AsyncTask<String, Integer, String> {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    private Context context;

    private IFileLoaderListener listener;

    private String commandId;

    String errorMessage;

    public FileLoader(Context context, IFileLoaderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {

        // The id is kept in a field because onPostExecute receives only the content and has to
        // pass the id back to the listener.
        this.commandId = params[1];

        List<String> postParams = new ArrayList<String>();

        // Copies everything from index 3 on; three arguments give an empty list and so a body with
        // no name/value pairs.
        for (int i = 3; i < params.length; i++) {
            postParams.add(params[i]);
        }

        FileLoaderExecute fileLoaderExecute = new FileLoaderExecute(this.context);
        FileLoaderResult res = fileLoaderExecute.execute(params[0], params[2], postParams);
        // Written on the background thread and read in onPostExecute, which AsyncTask runs after
        // doInBackground has returned.
        this.errorMessage = res.errorMessage;
        return res.fileContent;


    }

    @Override
    protected void onPostExecute(String result) {

        if (this.listener != null) {
            // A non-null error wins, and the content is ignored then.
            if (this.errorMessage != null) {
                this.listener.onFileLoadingFailed(this.errorMessage, this.commandId);
            } else {
                this.listener.onFileLoadingSuccess(result, this.commandId);
            }
            this.listener = null;
        }
        this.context = null;
    }

}
