/*
 * Holds one widget's own display settings and falls back to the app-wide UserSettingsData for each
 * value left unset.
 */
package earth.rasull.forestgrass.affirmator.widget.data;

import earth.rasull.forestgrass.affirmator.core.model.UserSettingsData;
import earth.rasull.forestgrass.util.ValidateUtil;

public class WidgetSettings {

    private UserSettingsData userSettingsData = null;

    /**
     * Unset is marked by -1 for the type, an empty string for the colors and 0 for the size. A
     * type of 0 set here stays 0, while -1 returns the user's type.
     */
    private int widgetBackgroundType = -1;
    private String widgetBackgroundColor = "";
    private String widgetTextColor = "";
    private int widgetTextSize = 0;

    /**
     * Must be called before any getter whose field is still unset, since that getter reads
     * userSettingsData.
     */
    public void setUserSettings(UserSettingsData userSettings) {
        this.userSettingsData = userSettings;
    }


    public int getWidgetBackgroundType() {

        return this.widgetBackgroundType == -1 ? userSettingsData.getWidgetBackgroundType() : this.widgetBackgroundType;
    }

    public String getWidgetBackgroundColor() {

        return ValidateUtil.isEmpty(this.widgetBackgroundColor) ? userSettingsData.getWidgetBackgroundColor() : this.widgetBackgroundColor;
    }

    public String getWidgetTextColor() {

        return ValidateUtil.isEmpty(this.widgetTextColor) ? userSettingsData.getWidgetTextColor() : this.widgetTextColor;
    }

    public int getWidgetTextSize() {

        return this.widgetTextSize == 0 ? userSettingsData.getWidgetTextSize() : this.widgetTextSize;
    }

    public void setWidgetBackgroundType(int widgetBackgroundType) {
        this.widgetBackgroundType = widgetBackgroundType;
    }

    public void setWidgetBackgroundColor(String widgetBackgroundColor) {
        this.widgetBackgroundColor = widgetBackgroundColor;
    }

    public void setWidgetTextColor(String widgetTextColor) {
        this.widgetTextColor = widgetTextColor;
    }

    public void setWidgetTextSize(int widgetTextSize){
        this.widgetTextSize = widgetTextSize;
    }
}
