/*
 * In-memory copy of the user's settings: the work-hour window, notification period bounds, sound
 * and multi-notification flag, active flag, widget look, ads flag and toast settings. The model
 * loads it from dbHelper and writes it back after changing it through the setters.
 * getWidgetTextColor is the only getter that can return something other than the stored value.
 */
package earth.rasull.forestgrass.affirmator.core.model;

import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;
import earth.rasull.forestgrass.util.ValidateUtil;

public class UserSettingsData {

    /**
     * Work window start and end as hour and minute pairs, all 0 until set.
     */
    private int workFromHour = 0;
    private int workFromMinutes = 0;
    private int workToHour = 0;
    private int workToMinutes = 0;
    /**
     * Period bounds kept in minutes, 0 until set.
     */
    private int periodFromMinutes = 0;
    private int periodToMinutes = 0;
    private String defaultLanguage;
    private String userSettingsNotificationSound;
    private Boolean appIsActive = true;
    private int widgetUpdateMinutes;
    private int widgetBackgroundType = 0;
    private String widgetBackgroundColor = "#FFFFFFFF";
    /**
     * This default is one of the values getWidgetTextColor replaces, so a text colour that was
     * never set reads back as "#FF000000".
     */
    private String widgetTextColor = "#00000000";
    private int widgetTextSize;
    private Boolean showAds = false;
    private boolean userSettingsShowManyNotifications;
    /**
     * Created when the object is built and never replaced, because there is no setter.
     * AffirmatorModel.setUserSettings updates it in place through init().
     */
    private ToastsSettings toastsSettings = new ToastsSettings();

    public int getWorkFromHour() {
        return workFromHour;
    }

    public void setWorkFromHour(int workFromHour) {
        this.workFromHour = workFromHour;
    }

    public int getWorkFromMinutes() {
        return workFromMinutes;
    }

    public void setWorkFromMinutes(int workFromMinutes) {
        this.workFromMinutes = workFromMinutes;
    }

    public int getWorkToHour() {
        return workToHour;
    }

    public void setWorkToHour(int workToHour) {
        this.workToHour = workToHour;
    }

    public int getWorkToMinutes() {
        return workToMinutes;
    }

    public void setWorkToMinutes(int workToMinutes) {
        this.workToMinutes = workToMinutes;
    }

    public int getPeriodFromMinutes() {
        return periodFromMinutes;
    }

    public void setPeriodFromMinutes(int periodFromMinutes) {
        this.periodFromMinutes = periodFromMinutes;
    }

    public int getPeriodToMinutes() {
        return periodToMinutes;
    }

    public void setPeriodToMinutes(int periodToMinutes) {
        this.periodToMinutes = periodToMinutes;
    }

    public void setAppIsActive(Boolean appIsActive){
        this.appIsActive = appIsActive;
    }

    public Boolean getAppIsActive(){
        return appIsActive;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String language) { this.defaultLanguage = language; }

    public String getNotificationSound() { return userSettingsNotificationSound; }

    public void setUserSettingsNotificationSound(String value) { userSettingsNotificationSound = value; }

    public boolean getShowManyNotifications() { return userSettingsShowManyNotifications; }

    public void setUserSettingsShowManyNotifications(boolean value) { userSettingsShowManyNotifications = value; }

    public void setWidgetUpdateMinutes(int minutes){
        widgetUpdateMinutes = minutes;
    }

    public int getWidgetUpdateMinutes(){
        return widgetUpdateMinutes;
    }

    public void setWidgetBackgroundType(int value) { widgetBackgroundType = value;}

    public void setWidgetBackgroundColor(String value){ widgetBackgroundColor = value;}

    public void setWidgetTextColor(String value){ widgetTextColor = value;}

    public int getWidgetBackgroundType() {
        return widgetBackgroundType;
    }

    public String getWidgetBackgroundColor() {
        return widgetBackgroundColor;
    }

    /**
     * When ValidateUtil.isEmpty reports the stored value empty, or the value equals "#00000000",
     * this returns "#FF000000"; any other string comes back as stored. So after
     * setWidgetTextColor("#00000000") the getter returns "#FF000000", while "#FF336699" comes back
     * unchanged.
     */
    public String getWidgetTextColor() {
        String color = widgetTextColor;
        if (ValidateUtil.isEmpty(color))
            color = "#FF000000";
        if (color.equals("#00000000"))
            color = "#FF000000";
        return color;
    }

    public ToastsSettings getToastsSettings(){
        return toastsSettings;
    }


    public void setWidgetTextSize(int newValue){
        widgetTextSize = newValue;
    }

    public int getWidgetTextSize() {
        return widgetTextSize;
    }

    /**
     * A separate value from AffirmatorModelBase.isShowAds, which reads its flag from dbHelper.
     */
    public void setShowAds(Boolean showAds) {
        this.showAds = showAds;
    }

    public Boolean getShowAds() {
        return showAds;
    }
}
