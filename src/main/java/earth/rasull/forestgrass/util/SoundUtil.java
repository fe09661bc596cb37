/*
 * Interprets a stored sound setting: only the Settings.SOUND_SILENT value counts as silent. getUri
 * parses any other non-empty value and falls back to the default notification sound for null,
 * empty or silent.
 */
package earth.rasull.forestgrass.util;

import android.media.RingtoneManager;
import android.net.Uri;

import earth.rasull.forestgrass.Settings;

public class SoundUtil {
    public static boolean isSilent(String soundUri) {
        return soundUri != null && soundUri.length() > 0 && soundUri.compareTo(Settings.SOUND_SILENT) == 0;
    }

    public static Uri getUri(String soundUri) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (soundUri != null && soundUri.length() > 0 && !isSilent(soundUri)) {
            uri = Uri.parse(soundUri);
        }

        return uri;
    }
}
