/*
 * Downloads and decodes one image from a url in the background. It then reports the bitmap, the
 * url and a per-instance id to its listener on the UI thread. The id comes from a static counter
 * that each constructor increments, so a listener can tell which of several tasks finished.
 */
package earth.rasull.forestgrass.util.imagePreloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoaderAsync extends AsyncTask {
    private static int idUnique = 0;
    private int id;
    private IImageLoaderAsyncListener listener;
    private String imageUrl;
    private Bitmap bitmap;

    public ImageLoaderAsync(IImageLoaderAsyncListener listener, String url) {
        // Ids start at 1 and increase for each new task.
        id = ++ImageLoaderAsync.idUnique;
        this.listener = listener;
        imageUrl = url;
    }

    public String getImageUrl() {
        // Returns "" for a null url, so callers can compare urls without a null check.
        return imageUrl == null ? "" : imageUrl;
    }


    @Override
    protected Object doInBackground(Object[] arg0) {
        try {
            InputStream iStream = new URL(imageUrl).openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(iStream);
            iStream.close();
        } catch (MalformedURLException e) {
            // On any failure, the bitmap stays null and the listener receives null.
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onPostExecute(Object result) {
        listener.onImageLoaded(bitmap, imageUrl, id);
        // After the callback, the bitmap and listener references are dropped.
        bitmap = null;
        listener = null;
    }

    /**
     * Returns sending id to find the current
     */
    public int getId() {
        return id;
    }
}
