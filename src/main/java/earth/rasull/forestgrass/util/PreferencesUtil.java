package earth.rasull.forestgrass.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Установки приложения.
 */
public class PreferencesUtil {
    /**
     * All values live in one private preferences file. commit() writes synchronously and blocks
     * the calling thread.
     */
    public static void save(Context ctx, String key, int value) {
        SharedPreferences settings = ctx.getSharedPreferences("RasullForestgrassAffirmatorPref", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int get(Context ctx, String key, int defult) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences("RasullForestgrassAffirmatorPref", 0);
        // Reading a key stored with another type throws ClassCastException instead of returning
        // the default.
        if (settings.contains(key)) {
            defult = settings.getInt(key, defult);
        }
        return defult;
    }

    public static String get(Context ctx, String key, String defult) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences("RasullForestgrassAffirmatorPref", 0);
        if (settings.contains(key)) {
            defult = settings.getString(key, defult);
        }
        return defult;
    }

    /**
     * Same file as the int variant. A key written here must be read with the String getter.
     */
    public static void save(Context ctx, String key, String value) {
        SharedPreferences settings = ctx.getSharedPreferences("RasullForestgrassAffirmatorPref", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
