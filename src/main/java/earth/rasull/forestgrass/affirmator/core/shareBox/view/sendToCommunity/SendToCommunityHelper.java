package earth.rasull.forestgrass.affirmator.core.shareBox.view.sendToCommunity;

import android.app.Activity;
import android.content.Intent;

import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.BackgroundData;

public class SendToCommunityHelper {

    /**
     * The extra keys must match those read in SendToCommunityActivity.init. displayOrientation is
     * put only when given, and used there only when descriptor.coverPackId is not 0.
     */
    public static void showSendToCommunityWindow(
            Activity activity,
            PhraseNotifyDescriptor descriptor,
            int currentCoverId,
            String displayOrientation,
            BackgroundData backgroundData
    ){
        Intent intent = new Intent(activity, SendToCommunityActivity.class);
        intent.putExtra("currentCoverId", currentCoverId);
        if (displayOrientation != null)
            intent.putExtra("displayOrientation", displayOrientation);
        intent.putExtra("backgroundData", backgroundData);
        PhraseNotifyDescriptor.write(intent, descriptor);
        activity.startActivity(intent);
    }
}
