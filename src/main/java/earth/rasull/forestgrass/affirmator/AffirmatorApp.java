package earth.rasull.forestgrass.affirmator;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.affirmator.service.view.ShowPhraseActivity;
import earth.rasull.forestgrass.util.googleAnalytics.IAnalyticsClient;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsTracker;

/**
 * Application class. Keeps the activity in the foreground, so the toast receiver can stay quiet
 * while the phrase screen or the main screen is open.
 */
public class AffirmatorApp extends Application implements IAnalyticsClient, Application.ActivityLifecycleCallbacks {

    private AnalyticsTracker tracker;
    private Activity resumedActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public synchronized AnalyticsTracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new AnalyticsTracker();
        }
        return tracker;
    }

    public boolean isShowPhraseActivity() {
        return resumedActivity instanceof ShowPhraseActivity;
    }

    public boolean isAppActivity() {
        return resumedActivity instanceof Affirmator;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedActivity == activity) resumedActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
