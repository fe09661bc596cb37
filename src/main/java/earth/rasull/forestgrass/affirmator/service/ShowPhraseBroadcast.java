/*
 * Opens ShowPhraseActivity for a phrase carried by the incoming intent. The PhraseNotifyDescriptor
 * is read from that intent and written into a fresh one, which is started as a one-entry task
 * stack.
 */
package earth.rasull.forestgrass.affirmator.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.service.view.ShowPhraseActivity;

public class ShowPhraseBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context contextBase, Intent oldIntent) {
       PhraseNotifyDescriptor descriptor = PhraseNotifyDescriptor.read(oldIntent);

        Intent neededIntent = new Intent(contextBase, ShowPhraseActivity.class);
        // NEW_TASK is needed because a receiver has no activity of its own to start from;
        // CLEAR_TOP reuses an existing ShowPhraseActivity in that task by clearing the activities
        // above it.
        neededIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        neededIntent.setAction(NotifyPhraseBroadcastConst.SHOW_PHRASE); //To unique intent, else same activity opened

        PhraseNotifyDescriptor.write(neededIntent, descriptor); //Now intent not same with last action, but writed data need too

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(contextBase);
        stackBuilder.addNextIntent(neededIntent);
        stackBuilder.getIntents();
        stackBuilder.getIntentCount();
        stackBuilder.startActivities();
    }

}
