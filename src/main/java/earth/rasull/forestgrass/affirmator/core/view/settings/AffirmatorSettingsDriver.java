/*
 * Drives the settings page: it inflates the layout, fills the controls from the model, and sends
 * edited values back through AffirmatorController. onCreateView must run first, because it
 * inflates the layout and binds the views. init() then runs once, fills the controls and attaches
 * the listeners through startListen. Time pickers and color pickers only update cached fields. The
 * save button clamps the period and widget values and writes everything in one setUserSettings
 * call. Widget background type and widget colors are different: they are written at once through
 * setUserSettingsWidgetDesign. The color picker flow keeps the request id of the clicked button in
 * waitColorPickerResult, so showColorPicker and onColorPickerResult handle the same target.
 */
package earth.rasull.forestgrass.affirmator.core.view.settings;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.controller.IColorPickerResultListener;
import earth.rasull.forestgrass.affirmator.core.model.IAffirmatorModel;
import earth.rasull.forestgrass.affirmator.core.model.UserSettingsData;
import earth.rasull.forestgrass.affirmator.core.util.SoundUtil;
import earth.rasull.forestgrass.affirmator.flyToasts.view.ToastsSettingsViewDriver;
import earth.rasull.forestgrass.util.NumberUtil;
import earth.rasull.forestgrass.util.StringUtil;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.file.timeSession.TimeSessionCalculator;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsHelper;

public class AffirmatorSettingsDriver implements IColorPickerResultListener {

	/**
	 * Request id from SettingsColorPickerRequestId, taken from the tag of the last color button
	 * clicked; it stays 0 until a button is clicked, and 0 falls into the default branch of
	 * showColorPicker.
	 */
	private int waitColorPickerResult = 0;
	private Context context;
	private EditText workFrom;
	private EditText workTo;
	private EditText periodFrom;
	private EditText periodTo;
	private CheckBox isAppActiveCheckBox;
	/**
	 * These four fields hold the chosen working window; the workFrom and workTo EditTexts only
	 * display them, and the save handler reads these fields rather than parsing the text.
	 */
	private int workFromHourValue;
	private int workFromMinuteValue;
	private int workToHourValue;
	private int workToMinuteValue;
	private Button soundButton;
	/**
	 * Public and static, so other code can read or replace it; in this class it is loaded in
	 * onCreateView and read by the sound button and the save handler.
	 */
	public static String selectedSound;
	private Button saveButton;
	private Spinner notificationsAmountSelector;
	private EditText widgetUpdateMinutesText;
	private RadioGroup widgetBackgroundTypeSelector;
	private RadioButton widgetBackgroundTypePicture;
	private RadioButton widgetBackgroundTypeColor;
	/**
	 * Colors are #AARRGGBB strings handed to Color.parseColor; these defaults apply only until
	 * initWidgetData replaces them from the stored settings.
	 */
	private String widgetBackgroundColor = "#FFFFFFFF";
	private String widgetTextColor = "#FF000000";
	/**
	 * 0 means picture background and 1 means color background, matching the backTypePicture /
	 * backTypeColor radio buttons.
	 */
	private int widgetBackgroundType = 0;
	private View widgetBackgroundColorFullAlpha;
	private ImageView widgetBackgroundColorPreview;
	private ImageView widgetTextColorPreview;
	private Spinner widgetTextSizeField;
	private View widgetBackgroundColorButton;
	private View widgetTextColorButton;
	private TextView widgetSettingsTitle;
	private View widgetSettingsBox;
	private TextView notificationsSettingsTitle;
	private View notificationsSettingsBox;

	/**
	 * Keeps startListen from attaching the listeners twice; destroy clears it.
	 */
	private boolean isStartListen = false;
	/**
	 * Set by the first successful init, so later init calls return false.
	 */
	private boolean isInit;

	private TextView popUpsSettingsTitle;

	private ToastsSettingsViewDriver toastsSettingsViewDriver;

	private View popUpsSettingsBox;

	/**
	 * Binds every view field, and the init methods below also set up adapters and underlined
	 * titles, but no stored values are shown yet; init relies on workFrom being non-null as proof
	 * that this ran.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View settingsFragmentLayout = inflater.inflate(R.layout.settings_layout,
				container, false);

		AnalyticsHelper.registerPage("Страница настроек");

		context = settingsFragmentLayout.getContext();
		selectedSound = AffirmatorController.instance()
				.getUserSettingsNotificationSound();

		workFrom = settingsFragmentLayout.findViewById(R.id.timePickerWorkFrom);
		workTo = settingsFragmentLayout.findViewById(R.id.timePickerWorkTo);
		periodFrom = settingsFragmentLayout.findViewById(R.id.minutesPeriodFrom);
		periodTo = settingsFragmentLayout.findViewById(R.id.minutesPeriodTo);
		isAppActiveCheckBox = settingsFragmentLayout.findViewById(R.id.checkBoxAppWorked);
		initWidgetSettingsView(settingsFragmentLayout);
		initNotificationsAmountSelector(settingsFragmentLayout);
		soundButton = settingsFragmentLayout.findViewById(R.id.buttonSelectSound);
		saveButton = settingsFragmentLayout.findViewById(R.id.buttonSaveSettings);

		// Runs after context is assigned, because the toasts driver is built with that context.
		initToastsSettingsView(settingsFragmentLayout);

		return settingsFragmentLayout;
	}

	private void initToastsSettingsView(View settingsFragmentLayout) {

		popUpsSettingsTitle = settingsFragmentLayout.findViewById(R.id.popUpsSettingsTitle);
		popUpsSettingsBox = settingsFragmentLayout.findViewById(R.id.popUpsSettingsBox);
		TextViewUtil.setUnderline(popUpsSettingsTitle);

		// Sharing onColorSelectButton sends the toasts driver's color buttons through the same
		// picker flow, so their views must carry an Integer request id tag such as
		// TOASTS_BACKGROUND_COLOR.
		toastsSettingsViewDriver = new ToastsSettingsViewDriver(context, settingsFragmentLayout, onColorSelectButton);
	}

	private void initNotificationsAmountSelector(View settingsFragmentLayout) {
		Context context = settingsFragmentLayout.getContext();
		// Position 0 is "one" and position 1 is "many"; init selects 1 when showManyNotifications
		// is true, and save sends position == 1 back.
		String[] amountArray = {context.getString(R.string.one), context.getString(R.string.many)};
		ArrayAdapter<String> amountAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, amountArray);
		amountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notificationsAmountSelector = settingsFragmentLayout
				.findViewById(R.id.notificationsAmountSelector);
		notificationsAmountSelector.setAdapter(amountAdapter);
		notificationsAmountSelector.setPrompt(context.getString(R.string.amountNotificationsInTray));
		notificationsSettingsTitle = settingsFragmentLayout.findViewById(R.id.notificationsSettingsTitle);
		notificationsSettingsBox = settingsFragmentLayout.findViewById(R.id.notificationsSettingsBox);
		TextViewUtil.setUnderline(notificationsSettingsTitle);

	}

	/**
	 *
	 * @return true - если шаблоны, его компоненты успешно загружены и страница
	 * должна отобразиться
	 */
	public boolean init() {
		// Returns false without doing anything if init already ran or if the views are not bound,
		// i.e. before onCreateView or after destroy.
		if (!isInit && workFrom != null) {
			isInit = true;

			IAffirmatorModel model = AffirmatorController.instance().model();

			UserSettingsData userSettings = model.getUserSettings();

			workFromHourValue = model.getUserSettingsWorkFromHour();
			workFromMinuteValue = model.getUserSettingsWorkFromMinutes();
			workToHourValue = model.getUserSettingsWorkToHour();
			workToMinuteValue = model.getUserSettingsWorkToMinutes();

			showTime(workFrom, workFromHourValue, workFromMinuteValue);
			showTime(workTo, workToHourValue, workToMinuteValue);

			periodFrom.setText(Integer.toString(model
					.getUserSettingsPeriodFromMinutes()));
			periodTo.setText(Integer.toString(model
					.getUserSettingsPeriodToMinutes()));

			isAppActiveCheckBox.setChecked(model.getUserSettingsAppIsActive());

			notificationsAmountSelector.setSelection(
					model.getUserSettingsShowManyNotifications() ? 1 : 0);

			// Widget data must be loaded before showSelectedColors, which parses the color strings
			// assigned here.
			initWidgetData(userSettings);

			toastsSettingsViewDriver.init(userSettings.getToastsSettings());

			showSelectedColors(true, true);

			// Listeners are attached last, so the setChecked and setSelection calls above never
			// reach the handlers and save nothing.
			startListen();

			return true;
		}

		return false;
	}

	/**
	 * Copies the widget part of the stored settings into the controls and fields; text size maps
	 * to spinner position size − 8, so size 14 selects position 6, and sizes outside 8..31 fall
	 * outside the 24 items.
	 */
	private void initWidgetData(UserSettingsData userSettings) {

		showWidgetUpdateMinutesText(userSettings.getWidgetUpdateMinutes());

		widgetBackgroundType = userSettings.getWidgetBackgroundType();
		// Both radio buttons are set explicitly; a stored type other than 0 or 1 leaves neither
		// checked.
		widgetBackgroundTypePicture.setChecked(widgetBackgroundType == 0);
		widgetBackgroundTypeColor.setChecked(widgetBackgroundType == 1);
		widgetBackgroundColor = userSettings.getWidgetBackgroundColor();
		widgetTextColor = userSettings.getWidgetTextColor();
		// spinner items start at font size 8
		widgetTextSizeField.setSelection(userSettings.getWidgetTextSize() - 8);

	}

	/**
	 * Writes the time as hours, ":" and minutes, each passed through StringUtil.fullString with
	 * width 2 and fill "0".
	 */
	private void showTime(EditText timePickerView, int hours, int minute) {
		timePickerView.setText(StringUtil.fullString(hours, 2, "0", true) + ":"
				+ StringUtil.fullString(minute, 2, "0", true));
	}

	/**
	 * Returns the "to" time plus the session length from TimeSessionCalculator; on a length below
	 * 1 minute it moves "to" to one minute after "from" and updates the fields, the display and
	 * the length (1). The save handler calls it before it reads the period bounds.
	 */
	private SessionTimeDescriptor readWorkToTime() {

		SessionTimeDescriptor sessionTimeDescriptor = new SessionTimeDescriptor(workToHourValue, workToMinuteValue);
		int sessionLength = TimeSessionCalculator.calculateSettingsSessionLength(workFromHourValue, workFromMinuteValue, sessionTimeDescriptor.getHour(), sessionTimeDescriptor.getMinutes());

		if (sessionLength < 1) {
			// час у нас 60 минут. минимальный период 1 минута. значит
			// переустанавливаем время "по"
			int hours;
			int minutes;
			// Example: "from" 10:59 gives minutesSum 60, so hours = 10 + 1 = 11 and minutes = 60 %
			// 60 = 0, i.e. 11:00; "from" 08:15 gives 08:16.
			int minutesSum = workFromMinuteValue + 1;
			hours = workFromHourValue + minutesSum / 60;
			if (minutesSum >= 60) {
				minutes = minutesSum % 60;
			} else {
				minutes = minutesSum;
			}

			// the corrected time is kept and saved, not only shown
			workToHourValue = hours;
			workToMinuteValue = minutes;
			sessionTimeDescriptor = new SessionTimeDescriptor(hours, minutes);
			showTime(workTo, hours, minutes);
			sessionTimeDescriptor.setSessionLength(1);

		} else {
			sessionTimeDescriptor.setSessionLength(sessionLength);
		}

		return sessionTimeDescriptor;
	}

	/**
	 * The Integer tags set on the two color buttons are what onColorSelectButton reads to know
	 * which color is being picked.
	 */
	private void initWidgetSettingsView(View settingsFragmentLayout) {
		widgetSettingsTitle = settingsFragmentLayout.findViewById(R.id.widgetSettingsTitle);
		widgetSettingsBox = settingsFragmentLayout.findViewById(R.id.widgetSettingsBox);
		TextViewUtil.setUnderline(widgetSettingsTitle);
		widgetUpdateMinutesText =
				settingsFragmentLayout.findViewById(R.id.widgetUpdateMinutesText);
		widgetBackgroundColorFullAlpha = settingsFragmentLayout.findViewById(R.id.widgetBackgroundFullAlpha);
		widgetBackgroundColorPreview = settingsFragmentLayout.findViewById(R.id.widgetBackgroundColorPreview);
		widgetTextColorPreview = settingsFragmentLayout.findViewById(R.id.widgetTextColorPreview);

		widgetBackgroundColorButton = settingsFragmentLayout.findViewById(R.id.widgetBackgroundColorButton);
		widgetBackgroundColorButton.setTag(SettingsColorPickerRequestId.WIDGET_BACKGROUND_COLOR);

		widgetTextColorButton = settingsFragmentLayout.findViewById(R.id.widgetTextColorButton);
		widgetTextColorButton.setTag(SettingsColorPickerRequestId.WIDGET_TEXT_COLOR);
		widgetBackgroundTypeSelector =
				settingsFragmentLayout.findViewById(R.id.widgetBackTypeSelector);
		widgetBackgroundTypePicture =
				settingsFragmentLayout.findViewById(R.id.backTypePicture);
		widgetBackgroundTypeColor = settingsFragmentLayout.findViewById(R.id.backTypeColor);

		// 24 entries for sizes 8 through 31; position p stands for size p + 8, which
		// initWidgetData and the save handler both rely on.
		String[] textSizeStringArray = new String[24];
		int textSize;
		for (int i = 0; i < textSizeStringArray.length; i++) {
			textSize = 8 + i;
			textSizeStringArray[i] = String.valueOf(textSize);
		}

		ArrayAdapter<String> textSizeStringAdapter =
				new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, textSizeStringArray);

		textSizeStringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		widgetTextSizeField = settingsFragmentLayout
				.findViewById(R.id.widgetTextSizeField);

		widgetTextSizeField.setAdapter(textSizeStringAdapter);
	}

	/**
	 * Wires every handler once per view lifetime; the toasts driver attaches its own listeners at
	 * the end.
	 */
	private void startListen() {
		if (isStartListen) {
			return;
		}
		isStartListen = true;


		startTimePickerListen(workFrom);
		startTimePickerListen(workTo);


		// All three titles share one handler that tells them apart by the string form of each
		// view's tag, so each tag must equal one of the case labels in onSettingsTitleClick.
		notificationsSettingsTitle.setOnClickListener(onSettingsTitleClick);
		widgetSettingsTitle.setOnClickListener(onSettingsTitleClick);
		popUpsSettingsTitle.setOnClickListener(onSettingsTitleClick);
		widgetBackgroundColorButton.setOnClickListener(onColorSelectButton);
		widgetTextColorButton.setOnClickListener(onColorSelectButton);

		soundButton.setOnClickListener(onSelectSoundButtonClick);
		saveButton.setOnClickListener(onSaveButtonClick);
		widgetBackgroundTypeSelector
				.setOnCheckedChangeListener(onWidgetBackgroundTypeSelected);

		toastsSettingsViewDriver.startListen();
	}

	private void startTimePickerListen(EditText timePickerView) {
		timePickerView.setOnClickListener(showTimePickerDialog);
	}

	private void showWidgetUpdateMinutesText(int minutes) {
		widgetUpdateMinutesText.setText(Integer.toString(minutes));
	}

	/**
	 * Opens the system ringtone picker for all ringtone types and preselects the current sound
	 * unless SoundUtil reports it as silent; 1000 is the request code passed to the controller's
	 * startActivityForResult.
	 */
	View.OnClickListener onSelectSoundButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_ALL);
			if (!SoundUtil.isSilent(selectedSound)) {
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						SoundUtil.getUri(selectedSound));
			}
			AffirmatorController.instance().startActivityForResult(intent,
					1000);
		}
	};

	/**
	 * Clamps the entered values and saves all settings at once. Example: a 30-minute session with
	 * period "45".."10" gives from = 30, then to = 10, raised to from, so 30..30. An empty or
	 * unparsable "from" uses the fallback 1 passed to NumberUtil.parseInt.
	 */
	View.OnClickListener onSaveButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SessionTimeDescriptor timeDescriptor = readWorkToTime();

			int enteredFrom = NumberUtil.parseInt(periodFrom.getText()
							.toString(),
					1);
			int sessionLength = timeDescriptor.getSessionLength();
			int from = (enteredFrom <= sessionLength ? enteredFrom : sessionLength);

			// Keeps the lower bound at least 1, even when the session length or the input is below
			// 1.
			from = from > 1 ? from : 1;

			// An unparsable "to" falls back to the clamped "from"; the two lines after cap it at
			// the session length and then raise it to at least from.
			int to = NumberUtil.parseInt(periodTo.getText()
					.toString(), from);

			to = to <= sessionLength ? to : sessionLength;
			to = to < from ? from : to;
			// Lets the toasts driver check its own fields before getToastSettings is read in the
			// save call.
			toastsSettingsViewDriver.verifyDataBeforeSave();

			String widgetUpdateMinutesString =
					widgetUpdateMinutesText.getText().toString();
			int widgetUpdateMinutes =
					NumberUtil.parseInt(widgetUpdateMinutesString,
							5);

			// Limits the widget update interval to 1..1380 minutes (23 × 60): 0 becomes 1, 2000
			// becomes 1380, and unparsable text uses the fallback 5.
			widgetUpdateMinutes = widgetUpdateMinutes < 1 ? 1 : widgetUpdateMinutes;
			widgetUpdateMinutes =
					widgetUpdateMinutes > 23 * 60 ? 23 * 60 : widgetUpdateMinutes;

			// Writes the clamped values back into the fields, so the form shows what is actually
			// saved.
			showWidgetUpdateMinutesText(widgetUpdateMinutes);
			periodFrom.setText(String.valueOf(from), TextView.BufferType.NORMAL);
			periodTo.setText(String.valueOf(to), TextView.BufferType.NORMAL);

			Boolean isAppActive = isAppActiveCheckBox.isChecked();

			// Background type is derived again from the checked radio button (picture → 0,
			// otherwise 1), and text size is spinner position + 8.
			AffirmatorController
					.instance()
					.setUserSettings(
							workFromHourValue,
							workFromMinuteValue,
							timeDescriptor.getHour(),
							timeDescriptor.getMinutes(),
							from,
							to,
							isAppActive,
							selectedSound,
							widgetUpdateMinutes,
							notificationsAmountSelector.getSelectedItemPosition() == 1,
							widgetBackgroundTypeSelector.getCheckedRadioButtonId()
									== R.id.backTypePicture ? 0
									: 1,
							widgetBackgroundColor,
							widgetTextColor,
							widgetTextSizeField.getSelectedItemPosition() + 8,
							toastsSettingsViewDriver.getToastSettings());
		}
	};

	/**
	 * Picks the listener and initial time by comparing the clicked view with workFrom or workTo;
	 * any other view does nothing.
	 */
	View.OnClickListener showTimePickerDialog = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == workFrom) {
				AffirmatorController
						.instance()
						.showTimePickerDialog(onWorkFromTimeSetListener,
								workFromHourValue, workFromMinuteValue);
			} else if (v == workTo) {
				AffirmatorController
						.instance()
						.showTimePickerDialog(onWorkToTimeSetListener,
								workToHourValue, workToMinuteValue);
			}
		}
	};

	/**
	 * Only updates the cached "from" time and its display; nothing is stored until the save button
	 * is pressed.
	 */
	TimePickerDialog.OnTimeSetListener onWorkFromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			workFromHourValue = hourOfDay;
			workFromMinuteValue = minute;
			showTime(workFrom, workFromHourValue, workFromMinuteValue);
		}
	};

	/**
	 * Same for "to"; readWorkToTime may still correct it on save if the session comes out shorter
	 * than 1 minute.
	 */
	TimePickerDialog.OnTimeSetListener onWorkToTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			workToHourValue = hourOfDay;
			workToMinuteValue = minute;
			showTime(workTo, workToHourValue, workToMinuteValue);
		}
	};

	/**
	 * Shows or hides the section box that matches the title's tag; a tag matching no case does
	 * nothing.
	 */
	View.OnClickListener onSettingsTitleClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String titleTag = v.getTag().toString();
			switch (titleTag) {
				case "widgetSettingsTitle":
					widgetSettingsBox.setVisibility(widgetSettingsBox.getVisibility() == View.VISIBLE ?
							View.GONE : View.VISIBLE);
					break;
				case "popUpsSettingsTitle":
					popUpsSettingsBox.setVisibility(popUpsSettingsBox.getVisibility() == View.VISIBLE ?
							View.GONE : View.VISIBLE);
					break;
				case "notificationsSettingsTitle":
					notificationsSettingsBox.setVisibility(notificationsSettingsBox.getVisibility() == View.VISIBLE ?
							View.GONE : View.VISIBLE);
					break;
			}
		}
	};

	/**
	 * Saves the widget design at once, but only when the type really changes, so a repeated
	 * callback for the same choice writes nothing.
	 */
	RadioGroup.OnCheckedChangeListener onWidgetBackgroundTypeSelected = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int checkedWidgetBackgroundType = widgetBackgroundTypeSelector.getCheckedRadioButtonId() == R.id.backTypePicture
					? 0 : 1;
			if (widgetBackgroundType != checkedWidgetBackgroundType) {
				widgetBackgroundType = checkedWidgetBackgroundType;
				AffirmatorController
						.instance()
						.setUserSettingsWidgetDesign(
								checkedWidgetBackgroundType,
								widgetBackgroundColor,
								widgetTextColor);
			}
		}
	};

	/**
	 * Every view given this listener must carry an Integer request id as its tag; the id is stored
	 * before the picker opens so the result can be routed back.
	 */
	View.OnClickListener onColorSelectButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			waitColorPickerResult = (Integer) v.getTag();
			showColorPicker();
		}
	};

	/**
	 * The flags select which previews are refreshed; Color.parseColor needs valid color strings or
	 * it throws IllegalArgumentException.
	 */
	private void showSelectedColors(boolean isWidgetColorEnabled, boolean isToastsColorEnabled) {

		if (isWidgetColorEnabled) {
			// The full-alpha marker is visible only when the background string starts with "#00",
			// which in #AARRGGBB form is a zero alpha byte.
			widgetBackgroundColorFullAlpha
					.setVisibility(widgetBackgroundColor.indexOf("#00") == 0 ? View.VISIBLE
							: View.INVISIBLE);
			ColorDrawable widgetColor = new ColorDrawable();
			widgetColor.setColor(Color.parseColor(widgetBackgroundColor));
			widgetBackgroundColorPreview.setImageDrawable(widgetColor);
			ColorDrawable widgetTextColor = new ColorDrawable();
			widgetTextColor.setColor(Color.parseColor(this.widgetTextColor));
			widgetTextColorPreview.setImageDrawable(widgetTextColor);
		}

		if (isToastsColorEnabled) {
			toastsSettingsViewDriver.showSelectedColor();

		}
	}

	/**
	 * Chooses the starting color and whether transparency is offered, based on the pending request
	 * id; text colors never allow transparency, and any other id (including SLIDE_SHOW_TEXT_COLOR)
	 * sends an empty color with transparency off.
	 */
	private void showColorPicker() {
		String color = "";
		boolean isAllowTransparency = true;
		switch (waitColorPickerResult) {
			case SettingsColorPickerRequestId.WIDGET_BACKGROUND_COLOR:
				color = widgetBackgroundColor;
				break;
			case SettingsColorPickerRequestId.WIDGET_TEXT_COLOR:
				color = widgetTextColor;
				isAllowTransparency = false;
				break;
			case SettingsColorPickerRequestId.TOASTS_BACKGROUND_COLOR:
				color = toastsSettingsViewDriver.getBackgroundColor();
				break;
			case SettingsColorPickerRequestId.TOASTS_TEXT_COLOR:
				color = toastsSettingsViewDriver.getTextColor();
				isAllowTransparency = false;
				break;
			default:
				isAllowTransparency = false;
				break;
		}

		// Passing this as the listener brings the chosen color back to onColorPickerResult.
		AffirmatorController.instance().showColorPicker(this, isAllowTransparency, color);
	}

	@Override
	public void onColorPickerResult(String color) {

		if (ValidateUtil.isEmpty(color)) {
			return;
		}

		boolean isWidgetColorEnabled = false;
		boolean isToastsColorEnabled = false;

		switch (waitColorPickerResult) {
			case SettingsColorPickerRequestId.WIDGET_BACKGROUND_COLOR:
				widgetBackgroundColor = color;
				isWidgetColorEnabled = true;
				break;
			case SettingsColorPickerRequestId.WIDGET_TEXT_COLOR:
				isWidgetColorEnabled = true;
				widgetTextColor = color;
				break;
			case SettingsColorPickerRequestId.TOASTS_BACKGROUND_COLOR:
				isToastsColorEnabled = true;
				toastsSettingsViewDriver.setBackgroundColor(color);
				break;
			case SettingsColorPickerRequestId.TOASTS_TEXT_COLOR:
				isToastsColorEnabled = true;
				toastsSettingsViewDriver.setFontColor(color);
				break;
		}
		showSelectedColors(isWidgetColorEnabled, isToastsColorEnabled);

		if (isWidgetColorEnabled) {
			AffirmatorController
					.instance().setUserSettingsWidgetDesign(
							widgetBackgroundTypeSelector.getCheckedRadioButtonId() == R.id.backTypePicture
									? 0
									: 1,
							widgetBackgroundColor,
							widgetTextColor);
		}

	}

	/**
	 * Drops the view references and the context and destroys the toasts driver; the null check
	 * makes a second call harmless, and a later init returns false because workFrom is null.
	 */
	public void destroy() {

		workFrom = null;
		workTo = null;
		periodFrom = null;
		periodTo = null;
		isAppActiveCheckBox = null;
		soundButton = null;
		saveButton = null;
		notificationsAmountSelector = null;
		widgetUpdateMinutesText = null;
		widgetBackgroundTypeSelector = null;
		widgetBackgroundColorButton = null;
		widgetTextColorButton = null;
		widgetBackgroundColorFullAlpha = null;
		widgetBackgroundColorPreview = null;
		widgetTextColorPreview = null;
		widgetTextSizeField = null;
		widgetBackgroundTypePicture = null;
		widgetBackgroundTypeColor = null;

		if (null != toastsSettingsViewDriver) {
			toastsSettingsViewDriver.destroy();
			toastsSettingsViewDriver = null;
		}

		context = null;

		// Clearing this flag lets startListen attach handlers again for newly bound views.
		isStartListen = false;
	}
}
