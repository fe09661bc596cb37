/*
 * Shows a message as a system Toast for a chosen length of time, built from Intent extras. The
 * constructor reads the message, background type, style, show seconds and position. show then
 * inflates a layout, has a FlyToastDesigner style it, and repeats toast.show on a Handler, because
 * a single long toast lasts only a few seconds. When the repeats run out or the close runnable
 * fires, destroy removes pending callbacks and releases the designer and context, so each instance
 * serves one show call.
 */
package earth.rasull.forestgrass.affirmator.flyToasts.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;

import java.util.ArrayList;
import java.util.List;

public class FlyToast {

    private Context context;
    private FlyToastDesigner designer;
    private Toast toast;
    private Handler uiHandler;

    private static final int ONE_SHOW_TIME = 3400;// MAX_POSSIBLE_SHOW_TIME - 100
    private int needShowTimes = 1;
    private int positionOnScreen = 0;
    private ViewGroup toastView;

    /**
     * Shared by all instances and built once from the first Context passed in, so the labels stay
     * in the language in use at that moment.
     */
    private static List<String> onScreenPositions;


    protected String message = "";
    private int millisecondsOnScreen;
    private int backgroundType;

    public FlyToast(Intent intent) {
        message = intent.getStringExtra("message");
        backgroundType = intent.getIntExtra("backgroundType", ToastsSettings.BACKGROUND_TYPE_COLOR);
        designer = FlyToastDesigner.create(backgroundType);
        designer.init(intent);
        // Converts the seconds to milliseconds, then rounds them up to a multiple of
        // MAX_POSSIBLE_SHOW_TIME.
        millisecondsOnScreen = getSecondsMultiple(intent.getIntExtra("showSeconds", 1) * 1000);
        positionOnScreen = getOnScreenPositionByIndex(intent.getIntExtra("positionOnScreen", 0));
        // For example, 3 s becomes 3000 ms, rounds to 3500 and gives 1 show; 5 s becomes 5000 ms,
        // rounds to 7000 and gives 2.
        needShowTimes = Math.max(1, millisecondsOnScreen / ToastsSettings.MAX_POSSIBLE_SHOW_TIME);
    }

    /**
     * Adds the gap up to the next multiple of 3500. An exact multiple still gains a full extra
     * slice, so 7000 becomes 10500, while 3000 becomes 3500.
     */
    private int getSecondsMultiple(int milliseconds) {
        return milliseconds + (ToastsSettings.MAX_POSSIBLE_SHOW_TIME - (milliseconds % ToastsSettings.MAX_POSSIBLE_SHOW_TIME));
    }

    public void show(Context context) {
        this.context = context;
        draw();
        if (ToastsSettings.timeOnScreenSettingsAvailable()) {
            showByTime();
        } else {
            showToast();
        }
    }

    private void draw() {
        int toastLayout = backgroundType == ToastsSettings.BACKGROUND_TYPE_COLOR ?
                R.layout.fly_toast_simple :
                R.layout.fly_toast_picture;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toastView = (ViewGroup) inflater.inflate(toastLayout, null);
        designer.design(toastView);

        toast = createToast();
    }

    private Toast createToast() {
        // On API 23 and below, the first showToast reuses the toast built in draw. Otherwise, and
        // after showToast clears the field, a new Toast is built on every call.
        if (toast != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) return toast;

        toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        // From API 30 only the message text is set, and the position gravity and styled view are
        // not applied.
        if (ToastsSettings.isCustomViewAvailable()) {
            toast.setGravity(positionOnScreen, 0, 0);
            toast.setView(toastView);
        } else {
            toast.setText(message);
        }
        return toast;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so show must run on a thread that has
     * one. Because of the rounding, millisecondsOnScreen is at least 3500. A 1 s request therefore
     * takes the close branch after 3500 ms, while 5 s (7000 ms) takes the repeat branch every 3400
     * ms.
     */
    private void showByTime() {
        uiHandler = new Handler();
        showToast();

        if (millisecondsOnScreen > ToastsSettings.MAX_POSSIBLE_SHOW_TIME) {
            uiHandler.postDelayed(showToastRunnable, Math.min(millisecondsOnScreen, ONE_SHOW_TIME));
        } else {
            uiHandler.postDelayed(closeToastRunner, millisecondsOnScreen);
        }
    }

    final Runnable showToastRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is checked after this show. Once it reaches 0, nothing is reposted and all
            // resources are released.
            needShowTimes--;
            showToast();

            if (needShowTimes > 0) {
                uiHandler.postDelayed(showToastRunnable, Math.min(millisecondsOnScreen, ONE_SHOW_TIME));
            } else {
                destroy();
            }
        }
    };

    Runnable closeToastRunner = new Runnable() {
        @Override
        public void run() {
            destroy();
        }
    };

    private void showToast() {
        Log.i("ERFAffirmator", "SHOW TOAST");
        toast = createToast();

        // Exceptions from show are ignored, so the repeat schedule keeps running. Clearing the
        // field makes the next call build a fresh Toast.
        try {
            toast.show();
        } catch (Exception e) {
        }
        toast = null;
    }

    private void destroyToast() {
        if (toast != null) {
            try {
                toast.cancel();
            } catch (Exception e) {
            }
            toast = null;
        }
    }

    private void destroy() {
        Log.i("ERFAffirmator", "DESTROY TOAST");
        // uiHandler is null if show never took the timed path or destroy already ran. In that case
        // this block is skipped.
        if (uiHandler != null) {
            uiHandler.removeCallbacks(showToastRunnable);
            uiHandler.removeCallbacks(closeToastRunner);
            uiHandler = null;
        }

        destroyToast();
        if (designer != null) {
            designer.destroy();
            designer = null;
        }
        context = null;
        toast = null;
    }

    public static List<String> getOnScreenPositions(Context context) {
        if (onScreenPositions == null) {
            onScreenPositions = new ArrayList();
            onScreenPositions.add(context.getString(R.string.positionOnScreenTop));
            onScreenPositions.add(context.getString(R.string.positionOnScreenCenter));
            onScreenPositions.add(context.getString(R.string.positionOnScreenBottom));
        }

        return onScreenPositions;
    }

    /**
     * Clamps the index to 0..2, so -1 gives top and 5 gives bottom. The order matches the labels
     * in getOnScreenPositions.
     */
    public static int getOnScreenPositionByIndex(int position) {
        Integer[] posValues = new Integer[]{
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                Gravity.CENTER,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
        return posValues[Math.min(2, Math.max(0, position))];
    }
}
