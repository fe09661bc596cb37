package earth.rasull.forestgrass.util.imagePreloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Class apply async task for receiving any image on network from url with preloader view
 *
 * Class has 3 parts:
 * 1) load globals during initialization and fix url & callback, or skip when the same url is already loading
 * 2) run image loading on async task active state
 * 3) set image and zero globals after async task finished
 *
 */
public class ImagePreloader implements IImageLoaderAsyncListener {
    /**
     * The most recently started load, or null once its result has arrived.
     */
    private ImageLoaderAsync task;
    private int maxImageSize;
    private ImageView view;
    private ProgressBar progressBar;
    private IImageLoaderListener listener;
    private String url;

    /**
     * Load image from network
     *
     * @param view        imageView
     * @param url         imageUrl
     * @param listener    Return this listener on ImageLoaderAsyncListener action
     * @param progressBar imageViewProgressBar
     */
    public void load(ImageView view, ProgressBar progressBar, String url, int maxImageSize, IImageLoaderListener listener) {
        // This is set before the repeat check, so a repeated call for the running url replaces
        // that load's listener.
        this.listener = listener;
        load(view, progressBar, url, maxImageSize);
    }

    /**
     * Load image from network without listener
     *
     * @param view        imageView
     * @param progressBar imageViewProgressBar
     * @param url         imageUrl
     */
    public void load(ImageView view, ProgressBar progressBar, String url, int maxImageSize) {
        boolean newLoad = true;
        if (task != null) {
            // A call for the url already loading is ignored. The running task keeps its original
            // view and progress bar.
            if (task.getImageUrl().compareTo(url) == 0) {
                newLoad = false;
            }
            if (newLoad) {
                if (!task.isCancelled()) {
                    // The old task's result never reaches this object, because cancelled tasks
                    // skip onPostExecute.
                    task.cancel(false);
                }
                task = null;
            }
        }
        if (newLoad) {
            // Kept positive because showImage scales larger images down to this bound.
            this.maxImageSize = maxImageSize <= 0 ? 1 : maxImageSize;
            this.view = view;
            this.progressBar = progressBar;
            // The view and progress bar must be non-null for a new load. The bar is aligned
            // horizontally with the image.
            this.progressBar.setLeft(view.getLeft());
            this.progressBar.setRight(view.getRight());
            this.url = url;
            showPreloader();
            loadStart();
        }
    }

    /**
     * Start async task with url
     */
    private void loadStart() {
        task = new ImageLoaderAsync(this, url);
        task.execute();
    }

    /**
     * Show preloader and hide image view
     */
    private void showPreloader() {
        view.setVisibility(View.INVISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide preloader and show image view
     */
    private void hidePreloader() {
        view.setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * We finished process of receiving bitmap we need verify new conditions
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String imageUrl, int id) {
        if (task != null) {
            // Only the task that finished is cleared. A newer task stays, so its url still counts
            // as a repeat.
            if (task.getId() == id) {
                task = null;
            }
        }
        // A result for a url other than the current one is dropped, so a late answer cannot
        // replace the current image.
        if (url.compareTo(imageUrl) == 0) {
            showImage(bitmap);
        }
    }

    /**
     * Set received image to image view with scaling upon the layout created
     * After zerous the globals
     *
     * @param bitmap original bitmap from url
     */
    private void showImage(Bitmap bitmap) {
        if (bitmap != null) {
            float sourceWidth = bitmap.getWidth();
            float sourceHeight = bitmap.getHeight();
            if (sourceWidth > maxImageSize || sourceHeight > maxImageSize) {
                // Keeps the aspect ratio and never enlarges. For example, 800x400 with a bound of
                // 200 gives scale 0.25, so 200x100.
                float scale = Math.min(maxImageSize / sourceWidth, maxImageSize / sourceHeight);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (sourceWidth * scale), (int) (sourceHeight * scale), false);
            }
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    view.setImageBitmap(bitmap);
                }
            }
            hidePreloader();
        } else {
            // On failure only the spinner is hidden, and the image view stays invisible.
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (listener != null) {
            listener.onImageShow();
        }
        // Cleared so the view and listener are not held after the load. The next load call sets
        // them again.
        listener = null;
        view = null;
        progressBar = null;
    }
}
