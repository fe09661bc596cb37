/*
 * Read-side contract of the model: group, phrase and cover pack lookups, the cached user-setting
 * values and the ads flag. Apart from setShowAds, no method here writes anything.
 */
package earth.rasull.forestgrass.affirmator.core.model;

import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;

import java.util.ArrayList;

public interface IAffirmatorModel {

    long getOpenedGroupId();

    ArrayList<Phrase> getPhrasesFromGroup(long groupId);
    Boolean isPhrasesFromGroup(long groupId);
    ArrayList<PhrasesGroup> getGroups();
    int getGroupIdByAlias(String alias);
    String getGroupAliasById(long id);

    ArrayList<CoverPack> getCoverPackList();
    CoverPack getCoverPackById(int id);

    PhrasesGroup getGroupById(long id);

    Phrase getPhraseById(long id);

    int getUserSettingsWorkFromHour();
    int getUserSettingsWorkFromMinutes();
    int getUserSettingsWorkToHour();
    int getUserSettingsWorkToMinutes();
    int getUserSettingsPeriodFromMinutes();
    int getUserSettingsPeriodToMinutes();
    Boolean getUserSettingsAppIsActive();
    String getUserSettingsNotificationSound();
    boolean getUserSettingsShowManyNotifications();
    int getUserSettingsWidgetUpdateMinutes();
    int getUserSettingsWidgetBackgroundType();
    String getUserSettingsWidgetBackgroundColor();
    String getUserSettingsWidgetTextColor();


    UserSettingsData getUserSettings();


    /**
     * In AffirmatorModelBase these go through dbHelper, not through UserSettingsData's showAds
     * field.
     */
    Boolean isShowAds();
    void setShowAds(boolean showAds);

}
