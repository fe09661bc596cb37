/*
 * Holds the model's shared state (context, DBHelper, cached user settings, current language and
 * opened group id) and answers read requests, mostly by passing the current language to DBHelper.
 * init() must run before any other method, because it creates the helper and loads the settings.
 * The user-setting getters read the copy loaded at init, not the database. Tutorial-step flags
 * live in preferences rather than the database. destroy() closes and drops the helper.
 */
package earth.rasull.forestgrass.affirmator.core.model;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.widget.data.WidgetSettings;
import earth.rasull.forestgrass.util.PreferencesUtil;
import earth.rasull.forestgrass.util.file.FileHelper;
import earth.rasull.forestgrass.util.localization.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

public class AffirmatorModelBase implements IAffirmatorModel {

    protected Context context;
    protected DBHelper dbHelper;
    protected UserSettingsData userSettings;
    protected ArrayList<PhrasesGroup> phrasesGroupList;
    protected FileHelper fileHelper;
    /**
     * Opened group id, 1 until set; it is only kept in memory.
     */
    protected long openedGroupId = 1;
    protected String currentLanguage;
    private boolean isInit = false;

    /**
     * The language is read before the DBHelper is built because the helper takes it in its
     * constructor. dbHelper.init() runs only when updateRequired is true, and the settings are
     * read after that call. phrasesGroupList is only created empty here.
     */
    public void init(Context context, boolean updateRequired){
        this.context = context;
        fileHelper = new FileHelper(context);

        //определяем текущую локаль языка и передаем в dbHelper
        currentLanguage = LocaleUtil.getCurrentLanguage(context);

        dbHelper = new DBHelper(context, currentLanguage);
        if (updateRequired) { dbHelper.init(); }

        userSettings = dbHelper.getUserSettings();
        phrasesGroupList = new ArrayList<>();

        isInit = true;
    }

    public boolean getIsInit(){
        return isInit;
    }

    public long getOpenedGroupId(){
        return openedGroupId;
    }

    public void setOpenedGroupId(long newOpenedGroupId){
        openedGroupId = newOpenedGroupId;
    }

    public ArrayList<Phrase> getPhrasesFromGroup(long groupId){
        return dbHelper.getPhrasesByGroupId(groupId, currentLanguage);
    }

    public Boolean isPhrasesFromGroup(long groupId){
        return dbHelper.isPhrasesByGroupId(groupId, currentLanguage);
    }

    /**
     * Moves the group with id 10000 to the front and leaves the other groups in their order. Only
     * the first match is moved, and if there is none the list is returned as the database gave it.
     * For example, ids [1, 5, 10000, 7] become [10000, 1, 5, 7].
     */
    public ArrayList<PhrasesGroup> getGroups() {
        ArrayList<PhrasesGroup> groupsList = dbHelper.getGroupsList(currentLanguage);

        //перемещаем группу с id 10000 в начало списка
        PhrasesGroup favouriteGroup = null;
        for (int i=0; i<groupsList.size(); i++){
            if (groupsList.get(i).getId() == 10000){
                favouriteGroup = groupsList.remove(i);
                break;
            }
        }
        if (favouriteGroup != null) {
            groupsList.add(0, favouriteGroup);
        }

        return groupsList;
    }

    public ArrayList<Long> getGroupIdList() {
        return dbHelper.getGroupIdList(currentLanguage);
    }

    public void setPhraseSelected(long phraseId, boolean selected){
        dbHelper.setPhraseSelected(phraseId, selected);
    }

    public PhrasesGroup getGroupById(long id) {
        return dbHelper.getGroupById(id, currentLanguage);
    }

    /**
     * Returns getClone() of the found phrase rather than the phrase object itself, or null when
     * dbHelper finds none.
     */
    public Phrase getPhraseById(long id){
        final Phrase origin = dbHelper.getPhraseById(id, currentLanguage);
        if (origin != null){
            return origin.getClone();
        }
        return null;
    }

    /**
     * This getter and those below read the userSettings cached at init, together with any changes
     * made through the subclass setters, without reading the database again.
     */
    public int getUserSettingsWorkFromHour(){
        return userSettings.getWorkFromHour();
    }

    public int getUserSettingsWorkFromMinutes(){
        return userSettings.getWorkFromMinutes();
    }

    public int getUserSettingsWorkToHour(){
        return userSettings.getWorkToHour();
    }

    public int getUserSettingsWorkToMinutes(){
        return userSettings.getWorkToMinutes();
    }

    public int getUserSettingsPeriodFromMinutes(){
        return userSettings.getPeriodFromMinutes();
    }

    public int getUserSettingsPeriodToMinutes(){
        return userSettings.getPeriodToMinutes();
    }

    public Boolean getUserSettingsAppIsActive(){
        return userSettings.getAppIsActive();
    }

    public String getUserSettingsNotificationSound() {
        return userSettings.getNotificationSound();
    }

    public boolean getUserSettingsShowManyNotifications(){
        return userSettings.getShowManyNotifications();
    }

    public ArrayList<Long> getSelectedPhrases(){
        return dbHelper.getSelectedPhrasesIdList();
    }

    public int getGroupIdByAlias(String alias){
        return dbHelper.getGroupIdByAlias(alias);
    }

    public String getGroupAliasById(long id){
        return dbHelper.getGroupAliasById(id);
    }

    public ArrayList<CoverPack> getCoverPackList(){
        return dbHelper.getCoverPackList();
    }

    public DBHelper getDbHelper(){
        return dbHelper;
    }

    public void updateCoverPackState(int coverPackId, int state, String notice, String orderId){
        dbHelper.updateCoverPackState(coverPackId, state, notice, orderId);
    }

    public void updateCoverPackState(int coverPackId, int state, String notice){
        dbHelper.updateCoverPackState(coverPackId, state, notice);
    }

    public CoverPack getCoverPackById(int coverPackId) {
        return dbHelper.getCoverPackById(coverPackId);
    }

    @Override
    public int getUserSettingsWidgetUpdateMinutes() {
        return userSettings.getWidgetUpdateMinutes();
    }

    @Override
    public int getUserSettingsWidgetBackgroundType() {
        return userSettings.getWidgetBackgroundType();
    }

    @Override
    public String getUserSettingsWidgetBackgroundColor() {
        return userSettings.getWidgetBackgroundColor();
    }

    @Override
    public String getUserSettingsWidgetTextColor() {
        return userSettings.getWidgetTextColor();
    }

    public List<Integer> getSelectedPhrasesGroupForWidget(int widgetId) {
        return dbHelper.getSelectedPhrasesGroupForWidget(widgetId);
    }


    public WidgetSettings getWidgetSettings(int widgetId){
        return dbHelper.getWidgetSettings(widgetId);
    }

    public void setWidgetSettings(int widgetId, List<Integer> groups, int widgetBackgroundType,
                                  String widgetBackgroundColor, String widgetTextColor,
                                  int widgetTextSize){

        dbHelper.setWidgetSettings(widgetId, groups, widgetBackgroundType, widgetBackgroundColor,
                widgetTextColor, widgetTextSize);
    }

    public UserSettingsData getUserSettings(){
        return userSettings;
    }

    public Boolean isShowAds(){
        return dbHelper.isShowAds();
    }

    public void setShowAds(boolean isShow){
        dbHelper.setShowAds(isShow);
    }

    /**
     * The key is "tutorStep_" plus the id, so step 3 uses "tutorStep_3". A step that was never
     * saved reads the default 0 and so reports false; setTutorStepViewed stores 1.
     */
    public boolean isTutorStepViewed(int tutorStepId){
        return (PreferencesUtil.get(context, "tutorStep_" + String.valueOf(tutorStepId), 0) == 1);
    }

    public void setTutorStepViewed(int tutorStepId){
        PreferencesUtil.save(context, "tutorStep_" + String.valueOf(tutorStepId), 1);
    }

    /**
     * After this, any method that uses dbHelper throws NullPointerException until init() runs
     * again. isInit stays true, so getIsInit does not show that the helper is gone.
     */
    public void destroy(){
        dbHelper.close();
        dbHelper = null;
    }

}
