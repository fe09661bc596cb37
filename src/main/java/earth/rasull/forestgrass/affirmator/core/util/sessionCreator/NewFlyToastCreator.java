package earth.rasull.forestgrass.affirmator.core.util.sessionCreator;

import android.content.Context;
import android.content.Intent;

import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;
import earth.rasull.forestgrass.affirmator.service.ShowToastPhraseBroadcast;

/**
 * Sets the one alarm for the next fly toast.
 */
public class NewFlyToastCreator {

    /**
     * Replaces the alarm of ShowToastPhraseBroadcast with one at a random moment within the toast
     * pause, inside the working hours. A null model is read from the database and released here.
     */
    public static void createNext(Context context, AffirmatorModelBase model, ISessionCreatorListener listener, int requestId) {
        AffirmatorModelBase ownModel = null;
        if (model == null) {
            ownModel = new AffirmatorModelBase();
            ownModel.init(context, false);
            model = ownModel;
        }
        ToastsSettings toastsSettings = model.getUserSettings().getToastsSettings();
        long time = NewNotifyCreator.getNextTime(model, toastsSettings.getPeriodFromMinutes(), toastsSettings.getPeriodToMinutes());
        if (ownModel != null) ownModel.destroy();

        NewNotifyCreator.setAlarm(context, new Intent(context, ShowToastPhraseBroadcast.class), requestId, time);
        if (listener != null) listener.onSessionCreatorFinish(1);
    }
}
