/*
 * Binds the toast settings screen to a ToastsSettings object in both directions. The constructor
 * finds the widgets and fills the spinner adapters. init copies a stored ToastsSettings into them,
 * startListen hooks both colour buttons to one shared click listener, and showSelectedColor
 * redraws the previews. Colour choices come back through the setters and live only in fields. The
 * usual save order is verifyDataBeforeSave, which clamps and rewrites the period fields, then
 * getToastSettings, which builds a fresh object from the widgets. destroy nulls most widget
 * references.
 */
package earth.rasull.forestgrass.affirmator.flyToasts.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;
import earth.rasull.forestgrass.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class ToastsSettingsViewDriver {

    private CheckBox needShowToastsCheckBox;
    private EditText minutesPeriodFromField;
    private EditText minutesPeriodToField;
    private Spinner textSizeField;
    private Spinner showSecondsField;
    private Spinner positionOnScreenSelector;
    private View  textColorButton, backgroundColorButton;
    private ImageView textColorPreview, backgroundColorPreview;
    private View backgroundColorFullAlpha, timeOnScreenBox;
    // 0 - picture, 1 color
    private int backgroundType = ToastsSettings.BACKGROUND_TYPE_PICTURE;
    private RadioGroup backgroundTypeSelector;
    private RadioButton backgroundTypePicture, backgroundTypeColor;
    /**
     * The two colour strings start at the defaults and are replaced by init or the setters. They
     * are never read back from the widgets.
     */
    private String backgroundColor = ToastsSettings.DEFAULT_BACKGROUND_COLOR;
    private String fontColor = ToastsSettings.DEFAULT_TEXT_COLOR;
    private View.OnClickListener onColorSelectButton;

    public ToastsSettingsViewDriver(Context context, View rootView, View.OnClickListener onColorSelectButton){
        this.onColorSelectButton = onColorSelectButton;
        needShowToastsCheckBox = rootView.findViewById(R.id.needShowToastsCheckBox);

        // The text size spinner holds sizes 8 to 31. Position and size differ by 8 here, in init
        // and in getTextSize.
        String[] entries = new String[24];
        for (int i = 0; i < 24; i++) {
            entries[i] = String.valueOf(8 + i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textSizeField = rootView.findViewById(R.id.toastTextSizeField);
        textSizeField.setAdapter(adapter);

        showTimeOnScreenBox(context, rootView);

        // These two views are mutually exclusive: the custom settings show only when a custom view
        // is available, and the notice only when it is not.
        rootView.findViewById(R.id.customToastsNotAvailable).setVisibility((ToastsSettings.isCustomViewAvailable()) ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.toastCustomSettings).setVisibility((ToastsSettings.isCustomViewAvailable()) ? View.VISIBLE : View.GONE);

        showPositionOnScreenSelector(context, rootView);

        minutesPeriodFromField = rootView.findViewById(R.id.popUpsMinutesPeriodFrom);
        minutesPeriodToField = rootView.findViewById(R.id.popUpsMinutesPeriodTo);
        backgroundTypeSelector = rootView.findViewById(R.id.toastBackTypeSelector);
        backgroundTypePicture = rootView.findViewById(R.id.toastBackTypePicture);
        backgroundTypeColor = rootView.findViewById(R.id.toastBackTypeColor);
        backgroundColorButton = rootView.findViewById(R.id.toastBackgroundColorButton);
        backgroundColorPreview = rootView.findViewById(R.id.toastBackgroundColorPreview);
        backgroundColorFullAlpha = rootView.findViewById(R.id.toastBackgroundFullAlpha);
        textColorButton = rootView.findViewById(R.id.toastTextColorButton);
        textColorPreview = rootView.findViewById(R.id.toastTextColorPreview);

        // The tags let the shared onColorSelectButton listener tell the background button (4) from
        // the text button (5).
        backgroundColorButton.setTag(4);
        textColorButton.setTag(5);
    }

    private void showTimeOnScreenBox(Context context, View rootView){
        timeOnScreenBox = rootView.findViewById(R.id.timeOnScreenBox);
        // showSecondsField is created only on this branch. Every other use of it is guarded by the
        // same availability check.
        if (ToastsSettings.timeOnScreenSettingsAvailable()) {
            timeOnScreenBox.setVisibility(View.VISIBLE);
            List<String> entries = new ArrayList<>();
            // i runs 2, 5, ..., 29, so the entries are 3, 6, ..., 30: ten choices, with position p
            // meaning (p+1)*3 seconds.
            for (int i = 2; i < 30; i += 3) {
                entries.add(String.valueOf(i + 1));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    context, android.R.layout.simple_spinner_item, entries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            showSecondsField = rootView.findViewById(R.id.toastShowSecondsField);
            showSecondsField.setAdapter(adapter);
        } else {
            timeOnScreenBox.setVisibility(View.GONE);
        }
    }

    private void showPositionOnScreenSelector(Context context, View rootView){
        List<String> entries = FlyToast.getOnScreenPositions(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        positionOnScreenSelector = rootView.findViewById(R.id.positionOnScreenSelector);
        positionOnScreenSelector.setAdapter(adapter);
    }

    public void init(ToastsSettings toastsSettings){
        minutesPeriodFromField.setText(Integer.toString(toastsSettings.getPeriodFromMinutes()));
        minutesPeriodToField.setText(Integer.toString(toastsSettings.getPeriodToMinutes()));
        needShowToastsCheckBox.setChecked(toastsSettings.isNeedShow());
        backgroundType = toastsSettings.getBackgroundType();
        backgroundTypePicture.setChecked(backgroundType == ToastsSettings.BACKGROUND_TYPE_PICTURE);
        backgroundTypeColor.setChecked(backgroundType == ToastsSettings.BACKGROUND_TYPE_COLOR);
        backgroundColor = toastsSettings.getBackgroundColor();
        fontColor = toastsSettings.getTextColor();
        // A stored size of 14 selects position 6, the entry "14".
        textSizeField.setSelection(toastsSettings.getTextSize() - 8);
        if (ToastsSettings.timeOnScreenSettingsAvailable()) {
            // This inverts the spinner mapping: 9 seconds gives (9-1)/3 = 2, the entry "9".
            showSecondsField.setSelection((toastsSettings.getSecondsOnScreen() - 1) / 3);
        }
        // The stored position is used directly as the spinner index, so it must follow the order
        // of FlyToast.getOnScreenPositions.
        positionOnScreenSelector.setSelection(toastsSettings.getPositionOnScreen());
    }

    public void startListen(){
        backgroundColorButton.setOnClickListener(onColorSelectButton);
        textColorButton.setOnClickListener(onColorSelectButton);
    }

    public void showSelectedColor(){
        // The transparency marker shows when the string starts with "#00", which in #AARRGGBB form
        // is a zero alpha.
        backgroundColorFullAlpha.setVisibility((backgroundColor.indexOf("#00") == 0) ? View.VISIBLE : View.INVISIBLE);
        ColorDrawable colorPreview = new ColorDrawable();
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so both
        // colour fields must hold parseable colours before this is called.
        colorPreview.setColor(Color.parseColor(backgroundColor));
        backgroundColorPreview.setImageDrawable(colorPreview);
        colorPreview = new ColorDrawable();
        colorPreview.setColor(Color.parseColor(fontColor));
        textColorPreview.setImageDrawable(colorPreview);
    }

    public void verifyDataBeforeSave(){
        // The minimum is passed as the fallback for unreadable input, and the result is then
        // clamped into the minimum..maximum range.
        int periodFrom = NumberUtil.parseInt(minutesPeriodFromField.getText().toString(), ToastsSettings.PERIOD_MINIMUM_TIME_MINUTES);
        if (periodFrom > ToastsSettings.PERIOD_MAXIMUM_TIME_MINUTES)
            periodFrom = ToastsSettings.PERIOD_MAXIMUM_TIME_MINUTES;
        else if (periodFrom < ToastsSettings.PERIOD_MINIMUM_TIME_MINUTES)
            periodFrom = ToastsSettings.PERIOD_MINIMUM_TIME_MINUTES;
        // The upper bound falls back to periodFrom and is clamped to periodFrom..maximum, so the
        // saved range is never inverted.
        int periodTo = NumberUtil.parseInt(minutesPeriodToField.getText().toString(), periodFrom);
        if (periodTo > ToastsSettings.PERIOD_MAXIMUM_TIME_MINUTES)
            periodTo = ToastsSettings.PERIOD_MAXIMUM_TIME_MINUTES;
        else if (periodTo < periodFrom)
            periodTo = periodFrom;
        // Writing the clamped values back is what makes the getters below return them, so this
        // must run before getToastSettings.
        minutesPeriodFromField.setText(String.valueOf(periodFrom), TextView.BufferType.NORMAL);
        minutesPeriodToField.setText(String.valueOf(periodTo), TextView.BufferType.NORMAL);
    }

    public boolean getNeedShow(){
        return needShowToastsCheckBox.isChecked();
    }

    public int getPeriodFromMinutes(){
        // These two getters pass 1 as the fallback and do no clamping of their own.
        return NumberUtil.parseInt(minutesPeriodFromField.getText().toString(), 1);
    }

    public int getPeriodToMinutes(){
        return NumberUtil.parseInt(minutesPeriodToField.getText().toString(), 1);
    }

    public int getTextSize(){
        return 8 + textSizeField.getSelectedItemPosition();
    }

    public String getTextColor(){
        return fontColor;
    }

    public int getShowSeconds(){
        if (ToastsSettings.timeOnScreenSettingsAvailable()) {
            // When the picker is unavailable, the fallback below returns 3 seconds, the first
            // entry.
            return (showSecondsField.getSelectedItemPosition() + 1) * 3;
        }
        return 3;
    }

    public int getBackgroundType(){
        // Any state other than the picture button being checked counts as colour, including no
        // button checked.
        return (backgroundTypeSelector.getCheckedRadioButtonId() == R.id.toastBackTypePicture) ? ToastsSettings.BACKGROUND_TYPE_PICTURE : ToastsSettings.BACKGROUND_TYPE_COLOR;
    }

    public String getBackgroundColor(){
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor){
        this.backgroundColor = backgroundColor;
    }

    public void setFontColor(String fontColor){
        this.fontColor = fontColor;
    }

    public ToastsSettings getToastSettings(){
        // Reads the widgets again rather than the values init stored, except the two colours,
        // which come from fields.
        ToastsSettings toastSettings = new ToastsSettings();
        toastSettings.setNeedShow(getNeedShow());
        toastSettings.setPeriodFromMinutes(getPeriodFromMinutes());
        toastSettings.setPeriodToMinutes(getPeriodToMinutes());
        toastSettings.setTextSize(getTextSize());
        toastSettings.setTextColor(getTextColor());
        toastSettings.setSecondsOnScreen(getShowSeconds());
        toastSettings.setPositionOnScreen(positionOnScreenSelector.getSelectedItemPosition());
        toastSettings.setBackgroundType(getBackgroundType());
        toastSettings.setBackgroundColor(getBackgroundColor());
        return toastSettings;
    }

    public void destroy(){
        backgroundTypeSelector = null;
        backgroundTypePicture = null;
        backgroundTypeColor = null;
        backgroundColorButton = null;
        backgroundColorFullAlpha = null;
        backgroundColorPreview = null;
        textSizeField = null;
        textColorButton = null;
        textColorPreview = null;
        onColorSelectButton = null;
        showSecondsField = null;
        needShowToastsCheckBox = null;
        minutesPeriodFromField = null;
        minutesPeriodToField = null;
        timeOnScreenBox = null;
    }
}
