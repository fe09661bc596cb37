/*
 * Lets the user configure one widget: which phrase groups it draws from, background type (picture
 * or color), background and text colors, and text size. Reading and saving go through
 * WidgetSettingsController, built from the launch intent in onCreate, which supplies stored values
 * and the group list, opens the color picker and receives the final save. The groups ListView
 * holds the selection in its own checked state, fed by the adapter's listener callback, while
 * chosen colors live in fields until saveSettings hands everything to the controller. Picker
 * results arrive in onActivityResult and refresh the previews; the controller is destroyed in
 * onDestroy.
 */
package earth.rasull.forestgrass.affirmator.widget.view.widgetSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import earth.forestgrass.vegastarcolorpicker.VegaStarColorPickerResultConst;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.PhrasesGroup;
import earth.rasull.forestgrass.util.TextViewUtil;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.googleAnalytics.AnalyticsHelper;
import earth.rasull.forestgrass.util.googleAnalytics.IAnalyticsClient;
import earth.rasull.forestgrass.util.localization.SelectLocaleController;

import java.util.ArrayList;
import java.util.List;

public class WidgetSettingsActivity extends Activity implements View.OnClickListener, IWidgetGroupPhrasesListAdapterListener {

    private View widgetBackgroundColorButton;
    private View widgetTextColorButton;
    private RadioButton widgetBackgroundTypePicture;
    private RadioButton widgetBackgroundTypeColor;
    private RadioGroup widgetBackgroundTypeSelector;
    private ListView listPhrasesGroupsView;
    private WidgetSettingsController controller;
    private TextView widgetDesignLink;
    private View widgetDesignView;
    private ImageView widgetBackgroundColorPreview;
    private ImageView widgetTextColorPreview;
    private View widgetBackgroundColorFullAlpha;
    private Spinner widgetTextSizeField;
    /**
     * Which color the picker is editing: 1 for background, 2 for text, taken from the button tags;
     * 0 until a color button is pressed.
     */
    private int waitColorPickerResult = 0;
    /**
     * Colors are kept as hex strings that Color.parseColor reads; these defaults are replaced by
     * the controller's values in initWidgetSettingsView.
     */
    private String widgetBackgroundColor = "#FFFFFFFF";
    private String widgetTextColor = "#FF000000";
    /**
     * 0 means picture and 1 means color, matching the two radio buttons.
     */
    private int widgetBackgroundType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_settings_layout);
        setTitle(getString(R.string.settingsOfWidget));
        // Must be created before initView, which reads every stored setting from the controller.
        this.controller = new WidgetSettingsController(this, getIntent());

        // The cast requires the application object to implement IAnalyticsClient.
        AnalyticsHelper.init((IAnalyticsClient) getApplication());
        AnalyticsHelper.registerPage("Настройка виджета");

        this.initView();
        this.controller.tutorShow(4, false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = SelectLocaleController.setLocaleConfigurationIfNotEmpty(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onDestroy() {
        // The controller is released here, so nothing may use it after this point.
        this.controller.destroy();
        this.controller = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds the views and re-reads the values from the controller after a configuration
        // change.
        this.initView();
    }

    private void initView() {
        this.listPhrasesGroupsView = findViewById(R.id.listView);
        this.listPhrasesGroupsView.setLongClickable(false);
        // Multiple choice mode makes the ListView track checked rows, which saveSettings reads.
        this.listPhrasesGroupsView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        this.widgetDesignLink = findViewById(R.id.widgetDesignLink);
        TextViewUtil.setUnderline(this.widgetDesignLink);
        this.widgetDesignView = findViewById(R.id.widgetDesignView);

        this.initGroupsListView();
        this.initWidgetSettingsView();
        // Clicks on these views go to onClick, which dispatches on their tag strings, so each view
        // needs the matching tag.
        findViewById(R.id.widgetDesignLink).setOnClickListener(this);

        findViewById(R.id.tutorShowButtonPhrases).setOnClickListener(this);
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.buttonSaveSettings).setOnClickListener(this);
    }

    private void initGroupsListView() {
        List<Integer> selectedPhrasesGroupForWidget = this.controller.getSelectedPhrasesGroupForWidget();
        ArrayList<PhrasesGroup> list = this.controller.getGroupsList();

        WidgetGroupPhrasesListAdapter adapter = new WidgetGroupPhrasesListAdapter(this, list, this, selectedPhrasesGroupForWidget);
        this.listPhrasesGroupsView.setAdapter(adapter);
        // Mirrors the stored selection into the ListView's checked state, so saving without
        // touching the list keeps the same groups; ids are narrowed to int to match the Integer
        // list.
        if (selectedPhrasesGroupForWidget.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                boolean groupIdIsSelected = false;
                if (selectedPhrasesGroupForWidget != null) {
                    groupIdIsSelected = (selectedPhrasesGroupForWidget.indexOf((int) list.get(i).getId()) > - 1);
                }
                if (groupIdIsSelected) {
                    this.listPhrasesGroupsView.setItemChecked(i, groupIdIsSelected);
                }
            }
        }
    }

    private void initWidgetSettingsView() {
        this.widgetBackgroundColorFullAlpha = findViewById(R.id.widgetBackgroundFullAlpha);
        this.widgetBackgroundColorPreview = findViewById(R.id.widgetBackgroundColorPreview);
        this.widgetTextColorPreview= findViewById(R.id.widgetTextColorPreview);

        this.widgetBackgroundColorButton = findViewById(R.id.widgetBackgroundColorButton);
        // Tags 1 and 2 tell the shared color listener which color it edits.
        this.widgetBackgroundColorButton.setTag(1);
        this.widgetTextColorButton = findViewById(R.id.widgetTextColorButton);
        this.widgetTextColorButton.setTag(2);
        this.widgetBackgroundTypeSelector = findViewById(R.id.widgetBackTypeSelector);
        this.widgetBackgroundTypePicture = findViewById(R.id.backTypePicture);
        this.widgetBackgroundTypeColor = findViewById(R.id.backTypeColor);

        this.widgetBackgroundColorButton.setOnClickListener(onWidgetColorSelectButton);
        this.widgetTextColorButton.setOnClickListener(onWidgetColorSelectButton);
        int backType = this.controller.getWidgetBackgroundType();
        this.widgetBackgroundType = backType;
        this.widgetBackgroundTypePicture.setChecked(backType == 0);
        this.widgetBackgroundTypeColor.setChecked(backType == 1);
        this.widgetBackgroundColor = this.controller.getWidgetBackgroundColor();
        this.widgetTextColor = this.controller.getWidgetTextColor();
        this.showSelectedWidgetColors();

        // text sizes from 8 to 31
        String[] items = new String[24];
        for(int i = 0; i < 24; i++) {
            items[i] = String.valueOf(8 + i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.widgetTextSizeField = findViewById(R.id.widgetTextSizeField);
        widgetTextSizeField.setAdapter(adapter);
        // Stored size maps to list position by subtracting 8, e.g. size 14 selects position 6;
        // saveSettings adds 8 back.
        this.widgetTextSizeField.setSelection(this.controller.getWidgetTextSize() - 8);
    }

    private void showSelectedWidgetColors() {
        // The full-alpha view is shown only when the background string starts with #00, meaning
        // its alpha byte is 00, e.g. #00FFFFFF.
        this.widgetBackgroundColorFullAlpha.setVisibility(this.widgetBackgroundColor.indexOf("#00") == 0 ? View.VISIBLE : View.INVISIBLE);

        ColorDrawable backgroundColor = new ColorDrawable();
        backgroundColor.setColor(Color.parseColor(this.widgetBackgroundColor));
        this.widgetBackgroundColorPreview.setImageDrawable(backgroundColor);
        ColorDrawable textColor= new ColorDrawable();
        textColor.setColor(Color.parseColor(this.widgetTextColor));
        this.widgetTextColorPreview.setImageDrawable(textColor);
    }

    @Override
    public void onClick(View view) {
        // Each clickable view's tag is compared as a string against the cases below; an unmatched
        // tag does nothing.
        String buttonTag = view.getTag().toString();

        switch (buttonTag) {
            case "tutorShowButtonPhrases":
                this.controller.tutorShow(4, true);
                break;
            case "closeButton":
                this.finish();
                break;
            case "buttonSaveSettings":
                this.saveSettings();
                // Saving always closes the screen as well.
                this.finish();
                break;
            case "widgetDesignLink":
                if (this.widgetDesignView.getVisibility() == View.VISIBLE) {
                    this.widgetDesignView.setVisibility(View.GONE);
                } else {
                    this.widgetDesignView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void saveSettings() {
        List<Integer> selectedPhrasesGroupsIds = new ArrayList<>();
        // Returns the adapter's group ids because the adapter reports stable ids.
        long[] listItems = this.listPhrasesGroupsView.getCheckedItemIds();
        if (listItems != null) {
            for (long listItem : listItems) {
                // Narrowed back to int to match the Integer list the controller takes.
                selectedPhrasesGroupsIds.add((int) listItem);
            }
        }

        // Any checked id other than the picture button, including none (-1), is saved as 1, color.
        int widgetBackType = this.widgetBackgroundTypeSelector.getCheckedRadioButtonId() == R.id.backTypePicture ? 0 : 1;
        // Position plus 8 gives the size, e.g. position 6 saves 14.
        int widgetTextSize = this.widgetTextSizeField.getSelectedItemPosition() + 8;
        this.controller.saveSettings(selectedPhrasesGroupsIds, widgetBackType, this.widgetBackgroundColor, this.widgetTextColor, widgetTextSize);
    }

    @Override
    public void onItemChecked(int itemPosition, Boolean checked) {
        // Keeps the ListView's checked set in step with the row the adapter toggled, since
        // saveSettings reads the ListView and not the row views.
        this.listPhrasesGroupsView.setItemChecked(itemPosition, checked);
    }

    View.OnClickListener onWidgetColorSelectButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button tag, 1 or 2, picks which color the next picker result replaces.
            waitColorPickerResult = (int) v.getTag();
            showColorPicker();
        }
    };
    private void showColorPicker() {
        // Passes the picker the current value of the color being edited, and whether it is the
        // background.
        String oldColor = waitColorPickerResult == 1 ? widgetBackgroundColor : widgetTextColor;
        controller.showColorPicker(waitColorPickerResult == 1, oldColor);
    }

    private void onColorPickerResult(String color) {
        // An empty result leaves both colors and the previews unchanged.
        if (ValidateUtil.isEmpty(color)) {
            return;
        }
        if (waitColorPickerResult == 1) {
            widgetBackgroundColor = color;
        } else if (waitColorPickerResult == 2) {
            widgetTextColor = color;
        }
        showSelectedWidgetColors();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with request code 8 are handled; the hex string under the
        // picker's HEX_HTML key becomes the new color.
        if (resultCode == RESULT_OK && requestCode == 8) {
            String color = data.getStringExtra(VegaStarColorPickerResultConst.HEX_HTML);
            this.onColorPickerResult(color);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // отключаем анимацию закрытия активити
        overridePendingTransition(0, 0);
    }
}
