/*
 * Builds notification descriptors from the phrases the user has selected. getNext opens its own
 * DBHelper, shuffles the selected ids, loads the first phrase in the current language, fills a
 * descriptor with the app name as title, then adds cover pack details for the phrase's group and
 * closes the helper. Null comes back when nothing is selected or the phrase is not found.
 */
package earth.rasull.forestgrass.affirmator.core.model;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.util.localization.LocaleUtil;

import java.util.Collections;
import java.util.List;

public class PhraseNotifyStack {


    /**
     * The helper is built without a language, unlike in the model's init, and is closed before
     * returning, so the caller has nothing to release.
     */
    public static PhraseNotifyDescriptor getNext(Context context){
        DBHelper dbHelper = new DBHelper(context);
        PhraseNotifyDescriptor descriptor = getRandomPhraseDescriptor(context, dbHelper);
        dbHelper.close();
        return descriptor;
    }

    public static PhraseNotifyDescriptor getRandomPhraseDescriptor(Context context, DBHelper helper) {
        long phraseId = getNextPhraseId(helper);
        // Ids of 0 or less mean no selected phrase; getNextPhraseId returns 0 for an empty list.
        if (phraseId > 0) {
            return getDescriptorFromPhrase(context, helper, helper.getPhraseById(phraseId, LocaleUtil.getCurrentLanguage(context)));
        }

        return null;
    }

    private static long getNextPhraseId(DBHelper dbHelper) {
        List<Long> ids = dbHelper.getSelectedPhrasesIdList();
        if (ids.size() > 0) {
            // Shuffling the whole list and taking the first id gives each selected phrase the same
            // chance of being picked.
            Collections.shuffle(ids);
            return ids.remove(0);
        }
        return 0;
    }

    public static PhraseNotifyDescriptor getPhraseDescriptorById(Context context, DBHelper dbHelper, long phraseId) {
        return getDescriptorFromPhrase(context, dbHelper, dbHelper.getPhraseById(phraseId, LocaleUtil.getCurrentLanguage(context)));
    }

    private static PhraseNotifyDescriptor getDescriptorFromPhrase(Context context, DBHelper dbHelper, Phrase phrase) {
        if (phrase != null){
            PhraseNotifyDescriptor descriptor = new PhraseNotifyDescriptor();
            descriptor.title = context.getString(R.string.app_name);
            descriptor.phraseId = phrase.getId();
            descriptor.groupId = phrase.getGroupId();
            descriptor.message = phrase.getText();
            descriptor.image = phrase.getImage();

            // Cover pack fields are filled only for a group id above 0 that has a cover pack;
            // otherwise they keep the defaults 0, 0 and "".
            if (phrase.getGroupId() > 0){
                CoverPack coverPack = dbHelper.getCoverPackByPhraseGroupId(
                        phrase.getGroupId()
                );
                if (coverPack != null){
                    descriptor.coverPackId = coverPack.getId();
                    descriptor.coverPackDir = coverPack.getDirPath();
                    descriptor.coverPackImagesAmount = coverPack.getImagesAmount();
                }
            }

            return descriptor;
        } else {
            return null;
        }
    }
}
