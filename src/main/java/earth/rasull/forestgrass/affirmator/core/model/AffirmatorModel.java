/*
 * Extends the base model with the write side: setting changes, JSON imports, edits to user phrases
 * and content-version bookkeeping. Setting changes first go into the shared userSettings object
 * held by the base class and are then saved through dbHelper. Every method here needs the base
 * init() to have run first, because dbHelper and userSettings are only assigned there.
 */
package earth.rasull.forestgrass.affirmator.core.model;

import earth.rasull.forestgrass.affirmator.flyToasts.data.ToastsSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class AffirmatorModel extends AffirmatorModelBase implements IAffirmatorModel {

    public Boolean isFirstAppLaunch(){
        return dbHelper.isFirstAppLaunch();
    }

    public void throwFirstAppLaunchFlag(){
        dbHelper.throwFirstAppLaunchFlag();
    }


    /**
     * The cached userSettings is changed before the save, so the in-memory values stay changed
     * even when dbHelper.setUserSettings returns false. Toast settings are passed to init() on the
     * existing ToastsSettings object, so that object is kept rather than replaced.
     */
    public Boolean setUserSettings(int workFromHour, int workFromMinutes, int workToHour, int workToMinutes,
                                   int periodFromMinutes, int periodToMinutes, Boolean appIsActive,
                                   String notificationSound, int widgetUpdateMinutes, boolean showManyNotifications,
                                   int widgetBackgroundType, String widgetBackgroundColor, String widgetTextColor,
                                   int widgetTextSize, ToastsSettings toastsSettings) {
        userSettings.setWorkFromHour(workFromHour);
        userSettings.setWorkFromMinutes(workFromMinutes);
        userSettings.setWorkToHour(workToHour);
        userSettings.setWorkToMinutes(workToMinutes);
        userSettings.setPeriodFromMinutes(periodFromMinutes);
        userSettings.setPeriodToMinutes(periodToMinutes);
        userSettings.setUserSettingsNotificationSound(notificationSound);
        userSettings.setUserSettingsShowManyNotifications(showManyNotifications);

        userSettings.setAppIsActive(appIsActive);
        userSettings.setWidgetUpdateMinutes(widgetUpdateMinutes);
        userSettings.setWidgetBackgroundType(widgetBackgroundType);
        userSettings.setWidgetBackgroundColor(widgetBackgroundColor);
        userSettings.setWidgetTextColor(widgetTextColor);
        userSettings.setWidgetTextSize(widgetTextSize);

        userSettings.getToastsSettings().init(toastsSettings);

        return dbHelper.setUserSettings(userSettings);
    }

    /**
     * Reads the same stored value that setLastContentVersion writes, through
     * getLastContentVersion.
     */
    public int getLastUpdateVersion() { return dbHelper.getLastContentVersion(); }

    public void setLastContentVersion(int version) { dbHelper.setLastContentVersion(version); }

    public String getCurrentLanguage(){
        return currentLanguage;
    }

    public void fillGroupListDataFromFile(JSONObject jsonObject) throws JSONException {
        dbHelper.fillGroupListDataFromFile(jsonObject);
    }

    public boolean fillPhrasesListDataFromFile(long groupId, JSONObject jsonObject){
        return dbHelper.fillPhrasesListDataFromFile(groupId, jsonObject);
    }

    public boolean addUserPhrase(String phraseText){
        return dbHelper.addUserPhrase(phraseText);
    }

    /**
     * The caller's Phrase text is updated only after the database reports success, so the object
     * and the stored row agree. A null phrase returns false without touching the database.
     */
    public boolean changeUserPhrase(Phrase phrase, String text){
        if (phrase != null) {
            boolean result = dbHelper.changeUserPhrase(phrase.getId(), text);
            if (result){
                phrase.setText(text);
            }
            return result;
        } else {
            return false;
        }
    }

    public boolean removeUserPhrase(int phraseId){
        return dbHelper.removeUserPhrase(phraseId);
    }

    public int getUserPhrasesAmount(){
        return dbHelper.getUserPhrasesAmount();
    }

    public void setCoverPackIdForGroup(int groupId, int coverPackId) {
        dbHelper.setCoverPackIdForGroup(groupId, coverPackId);
    }

    /**
     * Like setUserSettings, this changes the cached settings before the write, so they stay
     * changed if the write fails. It saves only the widget design through its own dbHelper call.
     */
    public Boolean setUserSettingsWidgetDesign(int widgetBackgroundType, String widgetBackgroundColor, String widgetTextColor) {
        userSettings.setWidgetBackgroundType(widgetBackgroundType);
        userSettings.setWidgetBackgroundColor(widgetBackgroundColor);
        userSettings.setWidgetTextColor(widgetTextColor);
        if (dbHelper.setUserSettingsWidgetDesign(userSettings)){
            return true;
        } else {
            return false;
        }
    }

}
