package earth.rasull.forestgrass.affirmator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;

import org.robolectric.RuntimeEnvironment;

import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.util.PreferencesUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in a test: saves a language, drops the controller singleton left by an earlier
 * test, builds and sets up Affirmator and runs the main looper until the controller's init has
 * ended and the pages exist.
 */
public final class AppTestHelper {

    /** Starts Affirmator with "en" saved as the language. */
    public static ActivityController<Affirmator> start() {
        return start(null);
    }

    /** Same, with the given launch intent (e.g. a link); null for a plain start. */
    public static ActivityController<Affirmator> start(Intent intent) {
        PreferencesUtil.save(RuntimeEnvironment.getApplication(), "lang", "en");
        // notifications allowed, as after an earlier start: the main screen then asks for nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        resetController();
        ActivityController<Affirmator> controller = Robolectric.buildActivity(Affirmator.class, intent).setup();
        idleUntilInit();
        return controller;
    }

    /** Runs the main looper (and waits for billing's threads) until the controller has finished init. */
    public static void idleUntilInit() {
        for (int i = 0; i < 300 && !AffirmatorController.instance().isInit(); i++) {
            idle();
        }
        if (!AffirmatorController.instance().isInit()) {
            throw new AssertionError("init did not end");
        }
        idle();
    }

    /** Runs what is due on the main looper, then the next 100 ms of it. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the activity's options menu as its window does: prepares the menu, then performs the item. */
    public static boolean clickOptionsItem(Activity activity, int itemId) {
        return activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
    }

    /** The controller is a process-wide singleton; each test starts from a fresh one. */
    public static void resetController() {
        try {
            Field field = AffirmatorController.class.getDeclaredField("_instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
