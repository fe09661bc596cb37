/*
 * Decodes an image file in the background and passes the result to a listener on the UI thread.
 * doInBackground resolves its Uri argument to a file path and decodes that file within maxWidth
 * and maxHeight. onPostExecute then calls the listener with the bitmap, or with null after any
 * failure, together with the constructor's Uri.
 */
package earth.rasull.forestgrass.util.imageOpener;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ipaulpro.afilechooser.utils.FileUtils;

import earth.rasull.forestgrass.util.DisplayUtil;

import java.io.File;

public class ImageOpener extends AsyncTask<Object, Object, Bitmap> {
    private IImageOpenerListener listener;
    private Uri uri;
    private int screenOrientation;
    private int maxWidth;
    private int maxHeight;

    public ImageOpener(IImageOpenerListener listener, Uri data, int screenOrientation, int maxWidth, int maxHeight) {
        super();
        this.listener = listener;
        uri = data;
        this.screenOrientation = screenOrientation;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    protected Bitmap doInBackground(Object... arguments) {
        try {
            // execute must receive a Context and then a Uri. A wrong type or count throws, the
            // catch below handles it, and the result is null.
            Context context = (Context) arguments[0];
            // The decoded Uri comes from the arguments, while the listener receives the Uri given
            // to the constructor.
            Uri sourceUri = (Uri) arguments[1];
            String sourcePath = FileUtils.getPath(context, sourceUri);
            File source = new File(sourcePath);
            return DisplayUtil.decodeFile(source, maxWidth, maxHeight);
        } catch (Exception e) {
            // Any exception is logged, and the listener then gets a null bitmap.
            Log.e("ERFAffirmator", String.valueOf(e.getMessage()));
        }
        return null;
    }

    protected void onPostExecute(Bitmap image) {
        listener.onOpen(image, uri);
        // Clearing the listener and Uri after the callback drops the task's references to them.
        listener = null;
        uri = null;
        super.onPostExecute(null);
    }
}
