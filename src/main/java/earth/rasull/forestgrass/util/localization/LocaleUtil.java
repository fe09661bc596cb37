/*
 * Resolves the app's language code, preferring a stored supported choice and otherwise using the
 * language of the current resources.
 */
package earth.rasull.forestgrass.util.localization;

import android.content.Context;

import earth.rasull.forestgrass.Settings;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.PreferencesUtil;
import earth.rasull.forestgrass.util.ValidateUtil;

public class LocaleUtil {

	public static String getLocaleFromSettings(Context context)
	{
		// Stays empty when nothing is stored under "lang" or when the stored code is not listed in
		// Settings.SUPPORT_LANGUAGES.
		String valueLang = "";
		String value = PreferencesUtil.get(context, "lang", "");
		if (!ValidateUtil.isEmpty(value))
			if (Settings.SUPPORT_LANGUAGES.indexOf(value) != -1)
				valueLang = value;
		return valueLang;
	}

	public static String getCurrentLanguage(Context context)
	{
		String locale = LocaleUtil.getLocaleFromSettings(context);
		if (ValidateUtil.notEmpty(locale))
			return locale;
		return context.getString(R.string.currentLanguage);
	}
}
