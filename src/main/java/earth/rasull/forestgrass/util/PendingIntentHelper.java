package earth.rasull.forestgrass.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentHelper {

    public static PendingIntent create(Context c, int requestCode, Intent intent) {
        // The requestCode keeps broadcast intents that compare equal apart (one per widget id), and
        // FLAG_UPDATE_CURRENT overwrites the extras of the one with the same code.
        // FLAG_IMMUTABLE is required for apps targeting Android 12 or later.
        return PendingIntent.getBroadcast(c, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent createActivity(Context c, int requestCode, Intent intent) {
        return PendingIntent.getActivity(c, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
