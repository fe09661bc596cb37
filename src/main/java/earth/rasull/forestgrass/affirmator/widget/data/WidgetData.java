/*
 * Caches one chosen phrase per widget id in a static map, and wraps the database reads the widget
 * needs. render clears the widget's entry and picks a random phrase from the ids selected for that
 * widget. It stores a PhraseNotifyDescriptor, with cover-pack fields added when the phrase's group
 * has a cover pack. getPhrase renders only when the id has no entry. Each database access opens
 * its own DBHelper and closes it before returning. Entries are removed per widget on removal, or
 * all at once by clear.
 */
package earth.rasull.forestgrass.affirmator.widget.data;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.model.UserSettingsData;
import earth.rasull.forestgrass.affirmator.core.util.imageSelectorHelper.BackgroundData;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.util.RandomUtil;
import earth.rasull.forestgrass.util.localization.LocaleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetData {

    /**
     * Keyed by app widget id. A missing key means nothing was rendered for that widget or no
     * phrase could be found.
     */
    private static Map<Integer, PhraseNotifyDescriptor> phraseMap = new HashMap<>();

    /**
     * The cover id is copied out of backgroundData, so backgroundData must not be null.
     */
    public static CurrentOneWidgetState createWidgetState(int appWidgetId, long phraseId, String phraseText, BackgroundData backgroundData) {

        CurrentOneWidgetState state = new CurrentOneWidgetState();

        state.setWidgetId(appWidgetId);
        state.setCoverId(backgroundData.coverId);
        state.setPhraseId(phraseId);
        state.setPhraseText(phraseText);
        state.setBackgroundData(backgroundData);

        return state;
    }

    /**
     * The old entry is removed first. If the widget has no selected phrases or the lookup returns
     * null, the widget is left with no entry instead of the previous phrase.
     */
    public static void render(Context context, int appWidgetId) {

        //clear old data
        WidgetData.clearPhrase(appWidgetId);
        String lang = LocaleUtil.getCurrentLanguage(context);

        DBHelper dbHelper = new DBHelper(context);

        List<Long> phraseIds = dbHelper.getSelectedPhrasesForWidget(appWidgetId);

        PhraseNotifyDescriptor phraseNotifyDescriptor;
        if (phraseIds.size() > 0) {
            // The list is non-empty here, so the bounds passed are 0 and size - 1. For three
            // selected ids, that is nextInt(0, 2).
            int rndIndex = RandomUtil.nextInt(0, phraseIds.size() - 1);
            Long phraseId = phraseIds.get(rndIndex);
            Phrase phrase = dbHelper.getPhraseById(phraseId, lang);

            if (phrase != null) {
                phraseNotifyDescriptor = new PhraseNotifyDescriptor();
                phraseNotifyDescriptor.title = context.getString(R.string.app_name);
                phraseNotifyDescriptor.phraseId = phrase.getId();
                phraseNotifyDescriptor.groupId = phrase.getGroupId();
                phraseNotifyDescriptor.message = phrase.getText();

                //images fill
                if (phrase.getGroupId() > 0) {
                    // Only phrases with a positive group id look up a cover pack. Otherwise, or
                    // when no pack is found, the descriptor's cover-pack fields stay at their
                    // defaults.
                    CoverPack coverPack = dbHelper.getCoverPackByPhraseGroupId(phrase.getGroupId());
                    if (coverPack != null) {
                        phraseNotifyDescriptor.coverPackId = coverPack.getId();
                        phraseNotifyDescriptor.coverPackDir = coverPack.getDirPath();
                        phraseNotifyDescriptor.coverPackImagesAmount = coverPack.getImagesAmount();
                    }
                }

                WidgetData.phraseMap.put(appWidgetId, phraseNotifyDescriptor);

            }

        }
        dbHelper.close();

    }

    /**
     * Returns null when rendering leaves no entry. AffirmatorWidget then shows its placeholder
     * text.
     */
    public static PhraseNotifyDescriptor getPhrase(Context context, int appWidgetId) {

        if (!phraseMap.containsKey(appWidgetId)) {
            render(context, appWidgetId);
        }

        if (phraseMap.containsKey(appWidgetId)) {
            return phraseMap.get(appWidgetId);
        }

        return null;

    }

    public static void clearPhrase(int appWidgetId) {

        if (WidgetData.phraseMap.containsKey(appWidgetId)) {
            WidgetData.phraseMap.remove(appWidgetId);
        }

    }

    /**
     * Drops the cached phrase and the widget's stored settings in the database.
     */
    public static void onWidgetRemove(Context context, int appWidgetId) {
        clearPhrase(appWidgetId);

        DBHelper dbHelper = new DBHelper(context);
        dbHelper.clearSettingsForWidget(appWidgetId);
        dbHelper.close();


    }

    public static void clear() {
        WidgetData.phraseMap.clear();
    }

    public static int userWidgetUpdateSeconds(Context context) {
        int updatePeriodSeconds = 0;

        DBHelper dbHelper = new DBHelper(context);
        UserSettingsData userSettings = dbHelper.getUserSettings();
        dbHelper.close();

        // Minutes to seconds: a setting of 15 gives 900.
        updatePeriodSeconds = userSettings.getWidgetUpdateMinutes() * 60;

        return updatePeriodSeconds;
    }

    public static WidgetSettings getWidgetSettings(int appWidgetId, Context context) {
        WidgetSettings widgetSettings;

        DBHelper dbHelper = new DBHelper(context);
        widgetSettings = dbHelper.getWidgetSettings(appWidgetId);
        dbHelper.close();
        
        return widgetSettings;
    }


}
