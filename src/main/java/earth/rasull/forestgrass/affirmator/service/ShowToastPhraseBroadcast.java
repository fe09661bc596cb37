/*
 * Handles a timed broadcast by scheduling the next fly toast and then, if several conditions hold,
 * showing the next queued phrase as a FlyToast overlay. It stops when the display is inactive,
 * when the phrase screen or an app activity is showing, when the toast settings say not to show,
 * or when PhraseNotifyStack has no phrase. The model is opened only to read the toast settings and
 * is destroyed at once.
 */
package earth.rasull.forestgrass.affirmator.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import earth.rasull.forestgrass.affirmator.AffirmatorApp;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyStack;
import earth.rasull.forestgrass.affirmator.core.util.sessionCreator.NewFlyToastCreator;
import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;
import earth.rasull.forestgrass.affirmator.flyToasts.view.FlyToast;
import earth.rasull.forestgrass.affirmator.flyToasts.view.FlyToastActivity;
import earth.rasull.forestgrass.util.DisplayUtil;

public class ShowToastPhraseBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context contextBase, Intent oldIntent) {

        Context context = contextBase.getApplicationContext();
        // Scheduled before any guard, so later toasts keep coming even when this one is skipped.
        createNextAlarm(context, oldIntent);

        if(!DisplayUtil.isDisplayActive(context)) return;

        // The application context is cast to the app class to ask which of its screens is in
        // front.
        AffirmatorApp app = (AffirmatorApp) context.getApplicationContext();
        if(app == null) return;
        if(app.isShowPhraseActivity()) return;
        if(app.isAppActivity()) return;

        AffirmatorModelBase model = new AffirmatorModelBase();
        model.init(context, false);
        ToastsSettings toastsSettings = model.getUserSettings().getToastsSettings();
        model.destroy();

        if(!toastsSettings.isNeedShow()) return;
        // The next descriptor is taken only after all other checks pass.
        PhraseNotifyDescriptor phraseToast = PhraseNotifyStack.getNext(context);
        if(phraseToast == null) return;

        Intent neededIntent = new Intent(context, FlyToastActivity.class);
        toastsSettings.getBackgroundType();

        // The intent is never started; it only carries the phrase text, the toast style from
        // settings and the cover pack fields into FlyToast's constructor.
        neededIntent.putExtra("message", phraseToast.message);
        neededIntent.putExtra("fontSize", toastsSettings.getTextSize());
        neededIntent.putExtra("showSeconds", toastsSettings.getSecondsOnScreen());
        neededIntent.putExtra("positionOnScreen", toastsSettings.getPositionOnScreen());
        neededIntent.putExtra("backgroundType", toastsSettings.getBackgroundType());
        neededIntent.putExtra("backgroundColor", toastsSettings.getBackgroundColor());
        neededIntent.putExtra("fontColor", toastsSettings.getTextColor());

        neededIntent.putExtra("coverPackId", phraseToast.coverPackId);
        neededIntent.putExtra("coverPackDir", phraseToast.coverPackDir);
        neededIntent.putExtra("coverPackImagesAmount", phraseToast.coverPackImagesAmount);

        showToast(app, neededIntent);
    }

    private void showActivity(Context context, Intent neededIntent) {
        neededIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(neededIntent);
    }

    /**
     * Shows the toast using the app object as context.
     */
    private void showToast(Context context, Intent neededIntent) {
        FlyToast flyToast = new FlyToast(neededIntent);
        flyToast.show(context);
    }

    /**
     * Ignores the incoming intent and asks NewFlyToastCreator for the next entry without a model,
     * mirroring the boot receiver's call.
     */
    private void createNextAlarm(Context context, Intent processingIntent) {
        NewFlyToastCreator.createNext(context, null, null, 2);
    }
}
