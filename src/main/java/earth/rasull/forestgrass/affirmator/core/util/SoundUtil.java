/*
 * Maps a stored notification sound setting to a playable URI, treating the Settings.SOUND_SILENT
 * marker as a separate choice.
 */
package earth.rasull.forestgrass.affirmator.core.util;

import android.media.RingtoneManager;
import android.net.Uri;

import earth.rasull.forestgrass.Settings;

public class SoundUtil {

    public static boolean isSilent(String soundUri) {
        return soundUri != null &&
                soundUri.length() > 0 &&
                soundUri.compareTo(Settings.SOUND_SILENT) == 0;
    }

    /**
     * Null, empty or silent input gives the default notification URI, so silence has to be checked
     * with isSilent.
     */
    public static Uri getUri(String soundUri) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (soundUri != null &&
                soundUri.length() > 0 &&
                !isSilent(soundUri)) {
            uri = Uri.parse(soundUri);
        }
        return uri;
    }

}
