/*
 * Builds a JSON snapshot of user data from the database for export or sharing. getData opens a
 * fresh DBHelper and reads settings, selected phrase ids, the phrases of group 10000 and the cover
 * packs. It writes them into up to four keys of one root object, then closes the helper before
 * returning the string. Each section sits in its own try, so a JSONException in one still leaves
 * the others in the output. destroy drops the context, after which getData has no context to open
 * the database with.
 */
package earth.rasull.forestgrass.affirmator.core.util.exportUserData;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;
import earth.rasull.forestgrass.affirmator.core.model.UserSettingsData;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportUserDataMaster {

    private Context context;
    private DBHelper dbHelper;

    public ExportUserDataMaster(Context context) {
        this.context = context;
    }

    public void destroy() {
        context = null;
    }

    // ---- get data ----

    /**
     * Read user data and return json for export to file or share
     * Json contains (user settings, selected phrases, user phrases, cover packs)
     *
     * @return json data
     */
    public String getData() {
        JSONObject root = new JSONObject();
        // A new helper is created on every call and closed only after serialising, so the field
        // refers to the connection of the latest call.
        dbHelper = new DBHelper(context);

        try {
            // user settings data
            UserSettingsData userSettingsData = dbHelper.getUserSettings();
            JSONObject settings = new JSONObject();
            // Booleans are written as 1 or 0. With org.json, a null value from a getter, such as
            // an unset sound, removes that key instead of writing null.
            settings.put("appIsActive", userSettingsData.getAppIsActive() ? 1 : 0);
            settings.put("notificationSound", userSettingsData.getNotificationSound());
            settings.put("workFromHour", userSettingsData.getWorkFromHour());
            settings.put("workFromMinutes", userSettingsData.getWorkFromMinutes());
            settings.put("workToHour", userSettingsData.getWorkToHour());
            settings.put("workToMinutes", userSettingsData.getWorkToMinutes());
            settings.put("periodFromMinutes", userSettingsData.getPeriodFromMinutes());
            settings.put("periodToMinutes", userSettingsData.getPeriodToMinutes());
            settings.put("defaultLanguage", userSettingsData.getDefaultLanguage());
            root.put("userSettings", settings);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // selected phrases
            ArrayList<Long> listId = dbHelper.getSelectedPhrasesIdList();
            JSONArray jsonArraySelected = new JSONArray();
            if (listId != null) {
                for (Long id : listId) {
                    jsonArraySelected.put(id);
                }
            }
            root.put("selectedPhrasesIdList", jsonArraySelected);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // user phrases
            ArrayList<Phrase> listPhrase = dbHelper.getPhrasesByGroupId(10000L, "");
            JSONArray jsonArrayUser = new JSONArray();
            if (listPhrase != null) {
                for (Phrase phrase : listPhrase) {
                    JSONObject item = new JSONObject();
                    item.put("id", phrase.getId());
                    item.put("text", phrase.getText());
                    item.put("selected", phrase.getSelected() ? 1 : 0);
                    jsonArrayUser.put(item);
                }
            }
            root.put("userPhrasesList", jsonArrayUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // cover packs
            ArrayList<CoverPack> listPacks = dbHelper.getCoverPackList();
            JSONArray jsonArray = new JSONArray();
            if (listPacks != null) {
                for (CoverPack pack : listPacks) {
                    JSONObject item = new JSONObject();
                    item.put("id", pack.getId());
                    item.put("state", pack.getState());
                    // A null orderId or productId drops that key from the item rather than writing
                    // a null.
                    item.put("orderId", pack.getOrderId());
                    item.put("productId", pack.getProductId());
                    jsonArray.put(item);
                }
            }
            root.put("coverPackList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result is compact, for example
        // {"userSettings":{...},"selectedPhrasesIdList":[3,7],"userPhrasesList":[{"id":5,"text":"...","selected":1}],"coverPackList":[{"id":2,"state":1,...}]}.
        String json = root.toString();
        dbHelper.close();
        return json;
    }
}
