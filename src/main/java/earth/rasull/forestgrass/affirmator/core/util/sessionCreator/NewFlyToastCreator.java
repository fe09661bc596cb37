package earth.rasull.forestgrass.affirmator.core.util.sessionCreator;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;

/**
 * Arms the next pop-up alarm. Placeholder until the alarms issue (7) writes it: it arms nothing yet
 * and only reports back, so that a service restart completes.
 */
public class NewFlyToastCreator {
    public static void createNext(Context context, AffirmatorModelBase model, ISessionCreatorListener listener, int requestId) {
        if (listener != null) {
            listener.onSessionCreatorFinish(0);
        }
    }
}
