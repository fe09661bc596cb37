/*
 * Sets up both recurring deliveries when a broadcast arrives: it logs the action, opens one model,
 * asks the notification and fly-toast creators for their next entries, then destroys the model.
 */
package earth.rasull.forestgrass.affirmator.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.util.sessionCreator.NewFlyToastCreator;
import earth.rasull.forestgrass.affirmator.core.util.sessionCreator.NewNotifyCreator;

public class AffirmatorBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ERFAffirmator", "Аффирматор AffirmatorBootReceiver: action" + intent.getAction());
        AffirmatorModelBase model = new AffirmatorModelBase();
        model.init(context, false);
        // The model must stay initialized until both creators have used it, so destroy comes last.
        NewNotifyCreator.createNext(context, model, null, 1);
        NewFlyToastCreator.createNext(context, model, null, 2);
        model.destroy();
    }
}
