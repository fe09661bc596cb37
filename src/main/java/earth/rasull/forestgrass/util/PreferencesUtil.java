/*
 * Stores and reads int and String values by key in one private shared-preferences file, which
 * every method here uses. Saves use commit, so the write finishes before the method returns.
 */
package earth.rasull.forestgrass.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Установки приложения.
 */
public class PreferencesUtil {
    public static void save(Context ctx, String key, int value) {
        SharedPreferences settings = ctx.getSharedPreferences("RasullForestgrassAffirmatorPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns the default when the key is absent. A key stored with another type makes getInt
     * throw a ClassCastException.
     */
    public static int get(Context ctx, String key, int defaultValue) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences("RasullForestgrassAffirmatorPref", Context.MODE_PRIVATE);
        if (settings.contains(key)) {
            defaultValue = settings.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Same rule as the int getter: an absent key yields the default, and a non-string value makes
     * getString throw.
     */
    public static String get(Context ctx, String key, String defaultValue) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences("RasullForestgrassAffirmatorPref", Context.MODE_PRIVATE);
        if (settings.contains(key)) {
            defaultValue = settings.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public static void save(Context ctx, String key, String value) {
        SharedPreferences settings = ctx.getSharedPreferences("RasullForestgrassAffirmatorPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
