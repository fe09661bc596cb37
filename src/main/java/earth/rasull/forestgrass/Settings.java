package earth.rasull.forestgrass;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * App-wide constants.
 */
public class Settings {
    /**
     * Stored as the selected sound when the ringtone picker returns no URI. Not a URI, and not ""
     * (which means the default sound).
     */
    public static final String SOUND_SILENT = "silent";

    /** Language codes of the language picker (lang_en, lang_ru, lang_zh). */
    public static final List<String> SUPPORT_LANGUAGES = Arrays.asList("en", "ru", "zh");

    /** Device ids that get test ads. */
    public static final List<String> ADMOB_TEST_DEVICES = Collections.emptyList();

    /** Sent as the fbAppId form field of the service requests. */
    public static final String FB_APP_ID = "affirmator";
}
