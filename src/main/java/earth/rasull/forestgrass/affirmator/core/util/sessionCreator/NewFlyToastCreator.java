package earth.rasull.forestgrass.affirmator.core.util.sessionCreator;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;

/**
 * Sets the one alarm for the next fly toast.
 */
public class NewFlyToastCreator {

    /**
     * Replaces the alarm of ShowToastPhraseBroadcast with one at a random moment within the toast
     * pause, inside the working hours. A null model is read from the database and released here.
     */
    public static void createNext(Context context, AffirmatorModelBase model, ISessionCreatorListener listener, int requestId) {
        NewNotifyCreator.createNext(context, model, listener, requestId, true);
    }
}
