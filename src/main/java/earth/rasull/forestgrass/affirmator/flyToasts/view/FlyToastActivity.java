/*
 * Shows the same styled message as FlyToast, but in a transparent, undimmed Activity window that
 * lets touches outside it pass through. onCreate reads the background type, style and show seconds
 * from the Intent and has a FlyToastDesigner style the toastBackground view. It then shows the
 * view at once or fades it in. A Handler runnable or a tap on the background calls finish, which
 * releases the callbacks and the designer before closing with no transition animation.
 */
package earth.rasull.forestgrass.affirmator.flyToasts.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;

public class FlyToastActivity extends Activity {

    private View background;
    private FlyToastDesigner designer;
    private int secondsOnScreen = 0;

    private static final int ANIMATION_DELAY = 100;
    private static final float ALPHA_STEP = 0.1f;
    private static final float ALPHA_MAX = 1;
    /**
     * In seconds. Shorter show times skip the fade, which takes about one second by itself.
     */
    private static final int ANIMATION_MIN_PERIOD = 6;

    private float currentAlpha = 0;
    private Handler uiHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        int backgroundType = intent.getIntExtra("backgroundType", ToastsSettings.BACKGROUND_TYPE_COLOR);
        Window window = getWindow();
        // requestFeature must be called before setContentView, so the window is configured first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0);
        setContentView(backgroundType == ToastsSettings.BACKGROUND_TYPE_COLOR ? R.layout.fly_toast_dialog : R.layout.fly_toast_dialog_picture);

        // let touches outside the window pass through
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // hide background

        init(intent);
        initView();

        // For example, showSeconds 6 fades in, while 5 appears at full opacity at once.
        if (secondsOnScreen >= ANIMATION_MIN_PERIOD) {
            showWithAnimation();
        } else {
            showNow();
        }
    }

    private void init(Intent intent) {
        designer = FlyToastDesigner.create(intent.getIntExtra("backgroundType", ToastsSettings.BACKGROUND_TYPE_COLOR));
        designer.init(intent);
        secondsOnScreen = intent.getIntExtra("showSeconds", 1);
    }

    private void initView() {
        background = findViewById(R.id.toastBackground);
        // Starts fully transparent; showNow or runnableShow raises the alpha.
        background.setAlpha(0);

        designer.design((ViewGroup) background);
        background.setOnClickListener(onClick);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void showNow() {
        uiHandler = new Handler();
        uiHandler.postDelayed(runnableClose, secondsOnScreen * 1000);
        background.setAlpha(ALPHA_MAX);
    }

    private void showWithAnimation() {
        uiHandler = new Handler();
        runnableShow.run();
    }

    Runnable runnableShow = new Runnable() {
        @Override
        public void run() {
            // Adds 0.1 every 100 ms, so full opacity takes about ten steps. The close delay
            // subtracts the fade time already spent: for 6 s it is about 6000 - 10 * 100 = 5000 ms
            // more.
            currentAlpha += ALPHA_STEP;
            background.setAlpha(Math.min(currentAlpha, ALPHA_MAX));
            if (currentAlpha >= ALPHA_MAX) {
                uiHandler.postDelayed(runnableClose, (int)(secondsOnScreen * 1000 - (currentAlpha / ALPHA_STEP * ANIMATION_DELAY)));
            } else {
                uiHandler.postDelayed(runnableShow, ANIMATION_DELAY);
            }
        }
    };

    Runnable runnableClose = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    public void finish() {
        // Release runs before super.finish, so no pending runnable can call finish a second time
        // later.
        release();
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The runnables are cleared only after removal from the handler. A second call finds uiHandler
     * null and skips this block. Not named destroy: the framework Context has a hidden destroy().
     */
    private void release() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(runnableShow);
            uiHandler.removeCallbacks(runnableClose);
            uiHandler = null;
            runnableShow = null;
            runnableClose = null;
        }
        if (designer != null) {
            designer.destroy();
            designer = null;
        }
    }
}
