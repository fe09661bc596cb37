package earth.rasull.forestgrass.util.share;

import android.content.Context;
import android.content.Intent;

public class SendHelper {
    /**
     * Shows the system chooser for sending a plain text. The context need not be an activity.
     */
    public static void showSendInterface(Context context, String chooserTitle, String subject, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(sendIntent, chooserTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
