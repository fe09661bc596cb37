/*
 * Shows and saves the look and phrase groups of one home-screen widget, identified by the widget
 * id taken from the launching intent. The constructor reads that id and at once loads the model
 * and the widget's stored settings, so the background and text getters read values fixed at
 * construction. saveSettings writes new values through the model and then broadcasts to the widget
 * provider so it can redraw. The controller also serves as the tutor dialog's client, sending step
 * lookups and viewed flags to the model and TutorDataHelper.
 */
package earth.rasull.forestgrass.affirmator.widget.view.widgetSettings;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import earth.rasull.forestgrass.affirmator.core.controller.ColorPickerHelper;
import earth.rasull.forestgrass.affirmator.core.model.AffirmatorModelBase;
import earth.rasull.forestgrass.affirmator.core.model.PhrasesGroup;
import earth.rasull.forestgrass.affirmator.core.model.tutor.TutorDataHelper;
import earth.rasull.forestgrass.affirmator.widget.data.WidgetSettings;
import earth.rasull.forestgrass.affirmator.widget.view.AffirmatorWidget;
import earth.rasull.forestgrass.util.tutor.ITutorDialogClient;
import earth.rasull.forestgrass.util.tutor.TutorDialog;
import earth.rasull.forestgrass.util.tutor.data.TutorStep;

import java.util.ArrayList;
import java.util.List;

public class WidgetSettingsController implements ITutorDialogClient {
    private Activity context;
    private AffirmatorModelBase model;
    /**
     * Holds AppWidgetManager.INVALID_APPWIDGET_ID when the intent carries no widget id, and that
     * value is then used for every model lookup and save.
     */
    private final int widgetId;
    /**
     * Snapshot read once in init; saveSettings does not refresh it, so the getters keep returning
     * the values loaded at construction.
     */
    private WidgetSettings widgetSettings;
    /**
     * Filled on first use by initGroupsList and kept for the life of the controller, so later
     * model changes to the groups are not seen.
     */
    private ArrayList<PhrasesGroup> groupsList;

    public WidgetSettingsController(Activity context, Intent intent) {
        this.context = context;
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Runs before the constructor returns, so model and widgetSettings are set before any
        // other method can be called.
        init();
    }

    /**
     * Builds a fresh model and reads this widget's settings from it; it needs widgetId, so it runs
     * after the id is read.
     */
    public void init() {
        model = new AffirmatorModelBase();
        model.init(context, false);
        widgetSettings = model.getWidgetSettings(widgetId);
    }

    /**
     * Reads the groups from the model only while the cache is empty; destroy clears it, so the
     * next call reloads.
     */
    private void initGroupsList() {
        if (groupsList == null) {
            groupsList = model.getGroups();
        }
    }

    public ArrayList<PhrasesGroup> getGroupsList() {
        initGroupsList();
        return groupsList;
    }

    public List<Integer> getSelectedPhrasesGroupForWidget() {
        return model.getSelectedPhrasesGroupForWidget(widgetId);
    }

    /**
     * Persists first and broadcasts second, so the widget reads the new values when it handles the
     * broadcast.
     */
    public void saveSettings(List<Integer> selectedGroups,
            int backgroundType, String backgroundColor, String textColor, int textSize) {
        model.setWidgetSettings(widgetId, selectedGroups, backgroundType, backgroundColor, textColor, textSize);
        Intent intent = new Intent(context, AffirmatorWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The widget provider needs this custom action and the widget id extra to know which
        // widget to update.
        intent.setAction("earth.rasull.forestgrass.affirmator.WIDGET_AFFIRMATOR_DETAILS_SETTINGS_CHANGED");
        // Sent through the application context, so the broadcast does not depend on the settings
        // activity staying alive.
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Shows the step on an explicit click, or automatically once until it is marked viewed; for
     * example, viewed true and onClickCall false shows nothing. The third argument tells the
     * dialog whether the step is still unseen.
     */
    public void tutorShow(int stepId, boolean onClickCall) {
        boolean viewed = model.isTutorStepViewed(stepId);
        if(onClickCall || !viewed) {
            new TutorDialog(context, stepId, !viewed, this).show();
        }
    }

    public void showColorPicker(boolean alphaSupport, String currentColor) {
        ColorPickerHelper.showPicker(context, alphaSupport, currentColor, "#6F7E0F");
    }

    @Override
    public void tutorSetStepViewed(int stepId) {
        model.setTutorStepViewed(stepId);
    }

    @Override
    public TutorStep tutorGetStep(Context context, int stepId) {
        return TutorDataHelper.getStep(context, stepId);
    }


    /**
     * Call last: it releases the model and drops the activity and group references, and every
     * method that reads the model expects it to be set.
     */
    public void destroy() {
        model.destroy();
        model = null;
        context = null;
        groupsList = null;

    }

    public int getWidgetBackgroundType() {
        return widgetSettings.getWidgetBackgroundType();
    }

    public String getWidgetBackgroundColor() {
        return widgetSettings.getWidgetBackgroundColor();
    }

    public String getWidgetTextColor() {
        return widgetSettings.getWidgetTextColor();
    }

    public int getWidgetTextSize() {
        return widgetSettings.getWidgetTextSize();
    }
}
