/*
 * Shows a first-run language picker when no supported language is stored, saves the pick under the
 * "lang" preference and restarts the app's launch task. It also builds contexts whose resources
 * use the stored language. needLanguageInit must run first, because it stores the view and
 * resource ids that initView and the save listener read later. Once a language is saved,
 * needLanguageInit returns false and setLocaleConfigurationIfNotEmpty applies that language to the
 * context it is given.
 */
package earth.rasull.forestgrass.util.localization;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import earth.rasull.forestgrass.util.PreferencesUtil;
import earth.rasull.forestgrass.util.ValidateUtil;

import java.util.Locale;

public class SelectLocaleController {

	private View mainView;
	private int currentLanguageResId;
	private int buttonSaveLanguageResId;
	private int languageSelectorResId;


	/**
	 * Returns true when it has replaced the activity's content with the picker, and false when a
	 * stored language makes the picker unnecessary.
	 */
	public boolean needLanguageInit(Activity activity, int mainFrameLayout, int mainViewResId,
									int currentLanguageResId, int buttonSaveLanguageResId,
									int languageSelectorResId)
	{
		Context context = activity.getApplicationContext();
		String currentLanguage = LocaleUtil.getLocaleFromSettings(context);
		if(ValidateUtil.notEmpty(currentLanguage))
			return false;

		activity.setContentView(mainFrameLayout);
		mainView = activity.findViewById(mainViewResId);
		// The ids are stored before initView runs, because initView and the save listener look
		// views up by them.
		this.currentLanguageResId = currentLanguageResId;
		this.buttonSaveLanguageResId = buttonSaveLanguageResId;
		this.languageSelectorResId = languageSelectorResId;

		initView();
		return true;
	}

	View.OnClickListener onSaveButton = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The checked button's tag must be a String language code; initView checks one button
			// first, so a selection exists when Save is clicked.
			RadioGroup languageGroup = mainView.findViewById(languageSelectorResId);
			int checkedId = languageGroup.getCheckedRadioButtonId();
			RadioButton buttonChecked = mainView.findViewById(checkedId);
			String selectedLanguage = (String)buttonChecked.getTag();

			Context context = mainView.getContext();
			PreferencesUtil.save(context, "lang", selectedLanguage);
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			ComponentName componentName = intent.getComponent();
			// Restarting the launch activity in a cleared task makes the app start again, and this
			// time needLanguageInit finds the stored language.
			Intent mainIntent = Intent.makeRestartActivityTask(componentName);
			context.startActivity(mainIntent);
		}
	};

	public static Context setLocaleConfigurationIfNotEmpty(Context context)
	{
		String currentLanguage = LocaleUtil.getLocaleFromSettings(context);
		 if(ValidateUtil.notEmpty(currentLanguage))
		 	return saveLangInConfiguration(context, currentLanguage);

		 return context;
	}

	private static Context saveLangInConfiguration(Context context, String currentLanguage)
	{
		Locale locale = new Locale(currentLanguage);
		// Setting the JVM default makes Locale.getDefault follow the choice; the configuration is
		// copied so the original context's resources are left as they are.
		Locale.setDefault(locale);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		return setSystemLocale(context, config, locale);
	}

	/**
	 * Applies the locale to the configuration and returns a context created from it.
	 *
	 * @param context           the application context.
	 * @param configuration     the configuration to edit.
	 * @param locale            the locale to apply.
	 */
	private static Context setSystemLocale(Context context, Configuration configuration, Locale locale) {
		configuration.setLocale(locale);
		// After setLocale the locale field holds the new locale, so a right-to-left language such
		// as "ar" also switches the layout direction.
		configuration.setLayoutDirection(configuration.locale);
		context = context.createConfigurationContext(configuration);
		return context;
	}

	/**
	 * Applies the locale by updating the resources configuration of the context.
	 *
	 * @param context           the application context.
	 * @param configuration     the configuration to edit.
	 * @param locale            the locale to apply.
	 */
	@SuppressWarnings("deprecation")
	private static void setSystemLocaleLegacy(Context context, Configuration configuration, Locale locale) {
		configuration.locale = locale;
		configuration.setLayoutDirection(locale);
		context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
	}

	private void initView()
	{
		Context context = mainView.getContext();
        // For example, if the string is "en", the radio button with id lang_en is checked, so the
        // layout needs such an id for each offered language.
        String idLang  = context.getString(currentLanguageResId);
         int idChecked = context.getResources()
				.getIdentifier("lang_" + idLang, "id", context.getPackageName());
        RadioButton radioButton = mainView.findViewById(idChecked);
		radioButton.setChecked(true);
		View v = mainView.findViewById(buttonSaveLanguageResId);
		v.setOnClickListener(onSaveButton);
	}

}
