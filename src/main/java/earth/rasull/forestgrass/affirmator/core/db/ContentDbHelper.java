/*
 * Stores and reads the app's content in SQLite: phrase groups with a title per language, phrases
 * with a text per language and a selected flag, alarm ids, purchasable cover packs and per-widget
 * settings. Group and phrase data arrive as JSON, either from raw resources or from objects passed
 * in, and are upserted, so reloading replaces texts for known ids and adds only new groups and
 * phrases. Most public methods take the database handles as arguments and copy them into the wBase
 * and readBase fields, because the private insert and lookup helpers read those fields rather than
 * parameters. Reads resolve names in the requested language and fall back to the default language.
 * User-written phrases sit in one fixed group, are numbered from 100000 and are stored under the
 * language key "any".
 */
package earth.rasull.forestgrass.affirmator.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryProductDetailsParams;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;
import earth.rasull.forestgrass.affirmator.core.model.PhrasesGroup;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;
import earth.rasull.forestgrass.util.ArrayUtil;
import earth.rasull.forestgrass.util.file.FileHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no connection of its own. Callers hand in a readable and a writable SQLiteDatabase per
 * call, and the helper keeps the latest ones in fields for its private methods.
 */
public class ContentDbHelper {
    /**
     * Id of the group holding phrases the user types in.
     */
    private static final long USER_GROUP_ID = 10000L;

    /**
     * Used to read string resources: the user group's name, the fallback language and cover pack
     * notices. It is set by the constructor and replaced by each fill method.
     */
    private Context context;

    /**
     * Last handles passed in by a public method. Private helpers such as insertGroup, isGroupById
     * and the translate lookups use these fields, so a caller must assign them before calling any
     * helper.
     */
    private SQLiteDatabase wBase;
    private SQLiteDatabase readBase;

    /**
     * defaultLanguage is the fallback for titles and phrase texts. currentLanguage is the language
     * key under which JSON titles and texts are written; setLang changes it.
     */
    private String defaultLanguage;
    private String currentLanguage;
    private ArrayList<Integer> alarmsIdList;

    public ContentDbHelper(String defaultLanguage, String currentLanguage, Context context) {
        this.defaultLanguage = defaultLanguage;
        this.currentLanguage = currentLanguage;
        this.context = context;
    }

    /**
     * Reads all group ids first and closes that cursor before loading each group, so only one
     * cursor is open at a time. Each group costs one row query plus one or two title queries. No
     * ORDER BY is used, so the order is whatever SQLite returns.
     */
    public ArrayList<PhrasesGroup> getGroupsList(SQLiteDatabase readBase, String currentLang) {
        ArrayList<PhrasesGroup> result = new ArrayList<>();

        this.readBase = readBase;

        Cursor currentCursor = readBase.rawQuery("SELECT `id` FROM `groups`", null);

        List<Long> groupIdsList = new ArrayList<>();

        if (currentCursor.moveToFirst()) {
            do {
                groupIdsList.add(currentCursor.getLong(0));
            } while (currentCursor.moveToNext());
        }

        currentCursor.close();

        for (int i = 0; i < groupIdsList.size(); i++) {
            PhrasesGroup singleGroup = getGroupById(readBase, groupIdsList.get(i), currentLang);

            result.add(singleGroup);
        }

        return result;
    }

    /**
     * Returns only the ids, with no titles, so it costs a single query instead of one query per
     * group.
     */
    public ArrayList<Long> getGroupIdList(SQLiteDatabase readBase, String currentLang) {
        ArrayList<Long> result = new ArrayList<>();

        this.readBase = readBase;

        Cursor groupListCursor = readBase.rawQuery("SELECT `id` FROM `groups`", null);

        if (groupListCursor.moveToFirst()) {
            do {
                result.add(groupListCursor.getLong(0));
            } while (groupListCursor.moveToNext());
        }

        groupListCursor.close();

        return result;
    }

    /**
     * Returns null when no row has this id. Otherwise it fills the row fields and then resolves
     * the name through getGroupTranslate with the default-language fallback switched on.
     */
    public PhrasesGroup getGroupById(SQLiteDatabase readBase, long groupId, String currentLang) {
        PhrasesGroup result = null;

        this.readBase = readBase;

        Cursor currentCursor = readBase.rawQuery("SELECT * FROM `groups` WHERE `id`=?", new String[]{String.valueOf(groupId)});

        if (currentCursor.moveToFirst()) {
            result = new PhrasesGroup();
            // Columns are looked up by name, so the groups table must contain id, alias,
            // coverPackId, price and orderCode.
            result.setId(currentCursor.getInt(currentCursor.getColumnIndex("id")));
            result.setAlias(currentCursor.getString(currentCursor.getColumnIndex("alias")));
            result.setCoverPackId(currentCursor.getInt(currentCursor.getColumnIndex("coverPackId")));
            result.setPrice(currentCursor.getDouble(currentCursor.getColumnIndex("price")));
            result.setOrderCode(currentCursor.getString(currentCursor.getColumnIndex("orderCode")));
        }

        currentCursor.close();

        // The title is read only after the group cursor is closed and only when the row exists,
        // which avoids a title query for an unknown id.
        if (result != null) {
            result.setName(this.getGroupTranslate(groupId, currentLang, true));
        }
        return result;
    }
    /**
     * Loads the phrase row and then its text in currentLang, falling back to the default language.
     * It returns null when the id is absent.
     */
    public Phrase getPhraseById(SQLiteDatabase readBase, long phraseId, String currentLang) {
        Phrase result = null;

        this.readBase = readBase;

        Cursor currentCursor = readBase.rawQuery("SELECT * FROM `phrases`" +
                "WHERE `id`=?", new String[]{String.valueOf(phraseId)});

        if (currentCursor.moveToFirst()) {
            result = new Phrase();
            result.setId(currentCursor.getInt(currentCursor.getColumnIndex("id")));
            result.setGroupId(currentCursor.getInt(currentCursor.getColumnIndex("groupId")));
            // selected is stored as an integer. Only 1 reads as true, and any other value reads as
            // false.
            result.setSelected(currentCursor.getInt(currentCursor.getColumnIndex("selected")) == 1);
        }

        currentCursor.close();

        if (result != null) {
            result.setText(this.getPhraseTranslate(phraseId, currentLang, true));
        }
        return result;
    }


    /**
     * Rebuilds the bundled content. It reads the groups index from a raw resource, then for each
     * group upserts the group, its title and every phrase from that group's own raw file. Titles
     * and texts are written under the currentLanguage field, not a parameter, so a language change
     * requires setLang before this call.
     */
    public void fillDataFromResources(SQLiteDatabase wBase,
                                      SQLiteDatabase readBase,
                                      Context context) {

        this.wBase = wBase;
        this.readBase = readBase;
        this.context = context;

        InputStream indexFileStream;
        String jsonFileString;

        Resources res = context.getResources();

        FileHelper fileHelper = new FileHelper(context);

        // The index JSON must hold a "groups" array whose entries each have id, alias, cost and
        // title.
        indexFileStream = res.openRawResource(R.raw.phrases_groups);
        jsonFileString = fileHelper.readStream(indexFileStream);

        try {
            wBase.beginTransaction();
            JSONObject obj = new JSONObject(jsonFileString);

            JSONArray groupsJson = obj.getJSONArray("groups");

            for (int i = 0; i < groupsJson.length(); i++) {
                JSONObject singleGroupObject = groupsJson.getJSONObject(i);

                long groupId = singleGroupObject.getLong("id");

                // insertGroup skips an id that already exists, so a rerun keeps existing rows and
                // their price.
                insertGroup(groupId, singleGroupObject.getString("alias"), singleGroupObject.getDouble("cost"));
                // Unlike the group row, the title is upserted, so a rerun overwrites the title for
                // this language.
                insertGroupTitle(groupId, singleGroupObject.getString("title"), currentLanguage);

                // The per-group file is found by name: a group with id 3 loads the raw resource
                // phrases_list3. Each group in the index therefore needs a matching raw file.
                int resourceId = res.getIdentifier("phrases_list" + groupId, "raw", context.getPackageName());

                InputStream singleGroupStream = res.openRawResource(resourceId);

                String singleUserGroupJsonString = fileHelper.readStream(singleGroupStream);
                JSONObject singleGroupJsonObject = new JSONObject(singleUserGroupJsonString);

                // The group file must hold a "phrases" array whose items each carry id and txt.
                JSONArray singleGroupPhrasesList = singleGroupJsonObject.getJSONArray("phrases");

                insertPhrases(groupId, singleGroupPhrasesList);
            }

            // All groups and phrases are committed together, so readers see either the whole load
            // or none of it.
            wBase.setTransactionSuccessful();
            wBase.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds groups from a JSON object passed in, but writes only the group row and title and no
     * phrases. A JSONException reaches the caller. Because setTransactionSuccessful is then
     * skipped, the finally block ends the transaction without committing, and groups inserted
     * earlier in the same call are rolled back.
     */
    public void fillGroupListDataFromFile(SQLiteDatabase wBase,
                                          SQLiteDatabase readBase,
                                          Context context,
                                          JSONObject groupListJson) throws JSONException {
        this.wBase = wBase;
        this.readBase = readBase;
        this.context = context;

        try {
            wBase.beginTransaction();

            JSONArray groupsJson = groupListJson.getJSONArray("groups");

            for (int i = 0; i < groupsJson.length(); i++) {
                JSONObject singleGroupObject = groupsJson.getJSONObject(i);

                String titleStr = singleGroupObject.getString("title");
                String aliasStr = singleGroupObject.getString("alias");

                // A group is skipped when its alias exists, or when its title exists in any
                // language. Either match is enough to skip the whole entry.
                if (!isGroupWithAlias(readBase, aliasStr) && !isGroupWithTitle(readBase, titleStr)) {
                    long groupId = singleGroupObject.getLong("id");

                    insertGroup(groupId, aliasStr, singleGroupObject.getDouble("cost"));
                    insertGroupTitle(groupId, titleStr, currentLanguage);
                } else {
                    Log.i("ERFAffirmator", "уже есть группа " + titleStr);
                }
            }

            wBase.setTransactionSuccessful();
        } finally {
            wBase.endTransaction();
        }
    }

    /**
     * Counts groups with this alias through the readBase field, which the calling fill method
     * assigned just before.
     */
    private boolean isGroupWithAlias(SQLiteDatabase readBase, String newAlias) {
        boolean result = false;
        String commandSelect = "SELECT COUNT(`id`) as  amount " +
                "FROM `groups` " +
                "WHERE `alias`=?";

        Cursor aliasCursor = this.readBase.rawQuery(commandSelect, new String[]{newAlias});

        if (aliasCursor.moveToFirst()) {
            result = aliasCursor.getInt(aliasCursor.getColumnIndex("amount")) > 0;
        }

        aliasCursor.close();

        return result;
    }

    /**
     * Matches the title across every language row in groupsTitle, not only currentLanguage.
     */
    private boolean isGroupWithTitle(SQLiteDatabase readBase, String newTitle) {
        boolean result = false;
        String commandSelect = "SELECT COUNT(`groupId`) as  amount " +
                "FROM `groupsTitle` " +
                "WHERE `title`=?";

        Cursor aliasCursor = this.readBase.rawQuery(commandSelect, new String[]{newTitle});

        if (aliasCursor.moveToFirst()) {
            result = aliasCursor.getInt(aliasCursor.getColumnIndex("amount")) > 0;
        }

        aliasCursor.close();

        return result;
    }

    /**
     * Returns true both when phrases were written and when the object has no "phrases" key or an
     * empty array. It returns false only when reading "phrases" as an array throws.
     */
    public boolean fillPhrasesListDataFromFile(SQLiteDatabase wBase,
                                               SQLiteDatabase readBase,
                                               Context context,
                                               long groupId,
                                               JSONObject phrasesListJson) {
        this.wBase = wBase;
        this.readBase = readBase;
        this.context = context;

        try {
            JSONArray singleGroupPhrasesList = null;

            if (phrasesListJson.has("phrases")) {
                singleGroupPhrasesList = phrasesListJson.getJSONArray("phrases");
            }

            // The transaction is opened only when there is something to insert, so an empty list
            // touches nothing.
            if (singleGroupPhrasesList != null && singleGroupPhrasesList.length() > 0) {
                wBase.beginTransaction();
                // insertPhrases handles bad entries itself by stopping at the first one. The
                // phrases before it are still committed.
                insertPhrases(groupId, singleGroupPhrasesList);
                wBase.setTransactionSuccessful();
                wBase.endTransaction();
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reruns the full resource load. After setLang, the upserts add or replace titles and texts
     * under the new language, while group and phrase rows already present stay as they are.
     */
    public void fillDataOnLanguageChange(SQLiteDatabase wBase,
                                         SQLiteDatabase readBase,
                                         Context context) {
        this.fillDataFromResources(wBase, readBase, context);
    }

    /**
     * Inserts only when the id is free, so group rows are never overwritten here. Uses the wBase
     * and readBase fields.
     */
    private void insertGroup(long groupId, String groupAlias, double price) {
        if (!isGroupById(groupId)) {
            ContentValues values = new ContentValues();

            values.put("id", groupId);
            values.put("alias", groupAlias);
            values.put("price", price);

            wBase.insert("groups", null, values);
        }
    }

    /**
     * The COUNT is aliased as amount so getColumnIndex can find it. A count of 0 means the id is
     * free.
     */
    private boolean isGroupById(long groupId) {
        boolean result = false;
        String commandSelect = "SELECT COUNT(`id`) as  amount " +
                "FROM `groups` " +
                "WHERE `id`=?";

        Cursor groupsCount = readBase.rawQuery(commandSelect, new String[]{String.valueOf(groupId)});

        if (groupsCount.moveToFirst()) {
            result = groupsCount.getInt(groupsCount.getColumnIndex("amount")) > 0;
        }

        groupsCount.close();

        return result;
    }

    /**
     * The same COUNT check as isGroupById, made against the phrases table.
     */
    private boolean isPhraseById(long phraseId) {
        boolean result = false;
        String commandSelect = "SELECT COUNT(`id`) as  amount " +
                "FROM `phrases` " +
                "WHERE `id`=?";

        Cursor phraseCount = readBase.rawQuery(commandSelect, new String[]{String.valueOf(phraseId)});

        if (phraseCount.moveToFirst()) {
            result = phraseCount.getInt(phraseCount.getColumnIndex("amount")) > 0;
        }

        phraseCount.close();

        return result;
    }

    /**
     * Decides whether insertGroupTitle should update or insert.
     */
    private boolean isGroupTranslate(long groupId, String lang) {
        boolean result = false;

        // The user group reports as translated without a query, so insertGroupTitle would update
        // its title rows rather than insert one.
        if (groupId == USER_GROUP_ID) {
            return true;
        }

        String commandSelect = "SELECT COUNT(`groupId`) as  amount " +
                "FROM `groupsTitle` " +
                "WHERE `groupId`=? AND `lang`=?";

        Cursor isTranslateCursor = readBase.rawQuery(commandSelect, new String[]{String.valueOf(groupId), lang});

        if (isTranslateCursor.moveToFirst()) {
            result = isTranslateCursor.getInt(isTranslateCursor.getColumnIndex("amount")) > 0;
        }

        isTranslateCursor.close();

        return result;
    }

    /**
     * Returns the title in lang. If that is empty and isUseDefault is true, it retries once in
     * defaultLanguage with isUseDefault false, which stops further recursion. If both fail it
     * returns "".
     */
    private String getGroupTranslate(long groupId, String lang, boolean isUseDefault) {
        String result = "";

        // The user group has no stored title. Its name comes from the string resource for the
        // app's current locale.
        if (groupId == USER_GROUP_ID) {
            return this.context.getString(R.string.myPhrases);
        }

        String commandSelect = "SELECT * " +
                "FROM `groupsTitle` " +
                "WHERE `groupId`=? AND `lang`=?";

        Cursor groupCursor = readBase.rawQuery(commandSelect, new String[]{String.valueOf(groupId), lang});

        if (groupCursor.moveToFirst()) {
            result = groupCursor.getString(groupCursor.getColumnIndex("title"));
        }

        groupCursor.close();

        // An existing row whose title is empty counts as missing, so it also triggers the
        // fallback.
        if (result.length() > 0) {
            return result;
        } else if (isUseDefault && lang != defaultLanguage) {
            return getGroupTranslate(groupId, defaultLanguage, false);
        } else {
            return "";
        }
    }

    /**
     * Upsert check for phrase texts. It counts rows in phrasesLang for this phrase and language.
     */
    private boolean isPhraseTranslate(long phraseId, String lang) {
        boolean result = false;

        // Ids from 100000 up belong to user phrases, which are stored only under "any". For
        // example, 100002 is checked under "any" whatever lang was passed.
        if (phraseId >= 100000) {
            lang = "any";
        }

        String commandSelect = "SELECT COUNT(`phraseId`) as  amount " +
                "FROM `phrasesLang` " +
                "WHERE `phraseId`=? AND `lang`=?";

        Cursor isTranslateCursor = readBase.rawQuery(commandSelect, new String[]{String.valueOf(phraseId), lang});

        if (isTranslateCursor.moveToFirst()) {
            result = isTranslateCursor.getInt(isTranslateCursor.getColumnIndex("amount")) > 0;
        }

        isTranslateCursor.close();

        return result;
    }

    /**
     * Returns the phrase text using the same one-step default-language fallback as
     * getGroupTranslate, and "" when nothing is found.
     */
    private String getPhraseTranslate(long phraseId, String lang, boolean isUseDefault) {
        String result = "";

        // This override runs before the null check, so user phrases resolve under "any" even when
        // lang is null.
        if (phraseId >= 100000) {
            lang = "any";
        }

        // A null lang becomes the language named in the currentLanguage string resource.
        if (lang == null) {
            lang = this.context.getString(R.string.currentLanguage);
        }

        String commandSelect = "SELECT * " +
                "FROM `phrasesLang` " +
                "WHERE `phraseId`=? AND `lang`=?";

        Cursor phraseCursor = readBase.rawQuery(commandSelect, new String[]{String.valueOf(phraseId), lang});

        if (phraseCursor.moveToFirst()) {
            result = phraseCursor.getString(phraseCursor.getColumnIndex("phrase"));
        }

        phraseCursor.close();

        if (result.length() > 0) {
            return result;
        } else if (isUseDefault && lang != defaultLanguage) {
            return getPhraseTranslate(phraseId, defaultLanguage, false);
        } else {
            return "";
        }
    }

    /**
     * Upserts one title per group and language: an existing (groupId, lang) row has its title
     * replaced, and otherwise a new row is inserted.
     */
    private void insertGroupTitle(long groupId, String groupTitle, String lang) {
        String[] whereArgs = new String[]{String.valueOf(groupId), lang};
        ContentValues values = new ContentValues();

        values.put("title", groupTitle);

        if (this.isGroupTranslate(groupId, lang)) {
            wBase.update("groupsTitle",
                    values,
                    "`groupId`=? AND `lang`=?",
                    whereArgs);
        } else {
            values.put("groupId", groupId);
            values.put("lang", lang);
            wBase.insert("groupsTitle", null, values);
        }
    }

    /**
     * Creates the phrase row unselected only when the id is new, so a reload never clears a user's
     * selection.
     */
    private void insertPhrase(long groupId, long phraseId) {
        if (!isPhraseById(phraseId)) {
            ContentValues values = new ContentValues();

            values.put("id", phraseId);
            values.put("groupId", groupId);
            values.put("selected", 0);

            wBase.insert("phrases", null, values);
        }
    }

    /**
     * Upserts the text for (phraseId, lang). For user-range ids the existence check runs under
     * "any" while the write uses lang as passed.
     */
    private void insertPhraseValue(long phraseId, String phraseValue, String lang) {
        String[] whereArgs = new String[]{String.valueOf(phraseId), lang};
        ContentValues values = new ContentValues();

        values.put("phrase", phraseValue);

        if (isPhraseTranslate(phraseId, lang)) {
            wBase.update("phrasesLang",
                    values,
                    "`phraseId`=? AND `lang`=?",
                    whereArgs);
        } else {
            values.put("phraseId", phraseId);
            values.put("lang", lang);
            wBase.insert("phrasesLang", null, values);
        }
    }

    /**
     * For each item it creates the phrase row if needed and upserts its text under
     * currentLanguage.
     */
    private void insertPhrases(long groupId, JSONArray singleGroupPhrasesList) {
        int length = singleGroupPhrasesList.length();

        for (int j = 0; j < length; j++) {
            try {
                JSONObject phraseObject = singleGroupPhrasesList.getJSONObject(j);

                long newPhraseId = phraseObject.getLong("id");

                insertPhrase(groupId, newPhraseId);
                insertPhraseValue(newPhraseId, phraseObject.getString("txt"), currentLanguage);
            } catch (JSONException e) {
                e.printStackTrace();
                // The first malformed item ends the loop. Later items in the same array are not
                // processed, while earlier ones stay written.
                break;
            }
        }
    }

    public void setLang(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    /**
     * Loads every phrase of the group one by one through getPhraseById, so each phrase costs a row
     * query plus one or two text queries.
     */
    public ArrayList<Phrase> getPhrasesByGroupId(SQLiteDatabase readBase, long groupId, String currentLang) {
        ArrayList<Phrase> result = new ArrayList<>();

        this.readBase = readBase;

        Cursor phrasesIdListCursor = readBase.rawQuery("SELECT `id` FROM `phrases` " +
                "WHERE `groupId`=?", new String[]{String.valueOf(groupId)});

        List<Long> phraseIdsList = new ArrayList<>();

        if (phrasesIdListCursor.moveToFirst()) {
            do {
                phraseIdsList.add(phrasesIdListCursor.getLong(0));
            } while (phrasesIdListCursor.moveToNext());
        }

        phrasesIdListCursor.close();

        for (int i = 0; i < phraseIdsList.size(); i++) {
            Phrase singlePhrase = getPhraseById(readBase, phraseIdsList.get(i), currentLang);

            result.add(singlePhrase);
        }

        return result;
    }

    /**
     * Checks only one phrase of the group, the first row returned with LIMIT 1. The group counts
     * as having phrases when that phrase has a text in currentLang.
     */
    public Boolean isPhrasesByGroupId(SQLiteDatabase readBase, long groupId, String currentLang) {
        boolean result = false;

        this.readBase = readBase;

        Cursor singlePhraseCursor = readBase.rawQuery("SELECT `id` FROM `phrases` " +
                "WHERE `groupId`=? LIMIT 1", new String[]{String.valueOf(groupId)});

        long phraseId = 0;

        if (singlePhraseCursor.moveToFirst()) {
            phraseId = singlePhraseCursor.getLong(singlePhraseCursor.getColumnIndex("id"));
        }

        // A missing row leaves phraseId at 0, and the result stays false.
        if (phraseId > 0) {
            result = isPhraseTranslate(phraseId, currentLang);
        }

        singlePhraseCursor.close();

        return result;
    }

    /**
     * Writes 1 or 0 to the phrase's selected column. An unknown id updates nothing and raises no
     * error.
     */
    public void setPhraseSelected(SQLiteDatabase wBase, long phraseID, boolean isSelected) {
        wBase.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("selected", (isSelected ? 1 : 0));

        wBase.update("phrases",
                values,
                "`id`=?",
                new String[]{String.valueOf(phraseID)});

        wBase.setTransactionSuccessful();
        wBase.endTransaction();
    }

    /**
     * COUNT returns exactly one row, so the loop runs once. The result is true when at least one
     * phrase is selected.
     */
    public boolean isSelectedPhrases(SQLiteDatabase readBase) {
        boolean result = false;

        this.readBase = readBase;

        String commandSelect = "SELECT COUNT(`id`) as `amount` " +
                "FROM `phrases` " +
                "WHERE `selected`=1";

        Cursor selectedPhraseCount = this.readBase.rawQuery(commandSelect, null);

        if (selectedPhraseCount.moveToFirst()) {
            do {
                result = selectedPhraseCount.getInt(selectedPhraseCount.getColumnIndex("amount")) > 0;
            } while (selectedPhraseCount.moveToNext());
        }

        selectedPhraseCount.close();

        return result;
    }

    /**
     * Returns the stored alarm ids in table order. It does not touch the alarmsIdList field.
     */
    public ArrayList<Integer> getAlarmsIdList(SQLiteDatabase readBase) {
        ArrayList<Integer> result = new ArrayList<>();

        Cursor alarmCursor = readBase.rawQuery("SELECT `alarmId` FROM `alarms`", null);

        if (alarmCursor.moveToFirst()) {
            do {
                result.add(alarmCursor.getInt(0));

            } while (alarmCursor.moveToNext());
        }

        alarmCursor.close();

        return result;
    }

    /**
     * Appends one row per id in a single transaction. Rows already stored stay, so replacing the
     * list needs clearAlarmsListId first.
     */
    public void saveAlarmsListId(SQLiteDatabase wBase, ArrayList<Integer> currentAlarmsIdList) {
        wBase.beginTransaction();

        for (int i = 0, amount = currentAlarmsIdList.size(); i < amount; i++) {
            ContentValues values = new ContentValues();

            values.put("alarmId", currentAlarmsIdList.get(i));
            wBase.insert("alarms", null, values);
        }

        wBase.setTransactionSuccessful();
        wBase.endTransaction();
    }

    /**
     * Deletes every row of the alarms table.
     */
    public void clearAlarmsListId(SQLiteDatabase wBase) {
        wBase.beginTransaction();

        wBase.delete("alarms", null, null);

        wBase.setTransactionSuccessful();
        wBase.endTransaction();
    }

    /**
     * Returns false for null or empty text. Otherwise it adds a selected phrase to the user group
     * with the next id and returns true.
     */
    public boolean addUserPhrase(SQLiteDatabase readBase,
                                 SQLiteDatabase wBase, String newPhrase) {
        if (newPhrase == null || newPhrase.length() == 0) {
            return false;
        }

        long maxUserPhraseId = 0;

        // The next id comes from the highest id already in the user group. For example, a maximum
        // of 100004 gives 100005.
        Cursor maxPhraseIdCursor = readBase.rawQuery("SELECT MAX(`id`) as `maxId` FROM `phrases` WHERE `groupId`=?", new String[]{String.valueOf(USER_GROUP_ID)});

        if (maxPhraseIdCursor.moveToFirst()) {
            maxUserPhraseId = maxPhraseIdCursor.getLong(maxPhraseIdCursor.getColumnIndex("maxId"));
        }

        maxPhraseIdCursor.close();

        long newUserPhraseId;

        // When no positive maximum is read, for instance while the group is empty, numbering
        // starts at 100000. That is the threshold the translate lookups use to switch to "any".
        if (maxUserPhraseId > 0) {
            newUserPhraseId = maxUserPhraseId + 1;
        } else {
            newUserPhraseId = 100000L;
        }

        wBase.beginTransaction();

        // добавление фразы
        ContentValues phraseValues = new ContentValues();

        phraseValues.put("id", newUserPhraseId);
        phraseValues.put("groupId", USER_GROUP_ID);
        // A new user phrase starts selected, so it takes part right away wherever selected phrases
        // are used.
        phraseValues.put("selected", 1);

        wBase.insert("phrases", null, phraseValues);

        // добавление её значения
        phraseValues = new ContentValues();

        phraseValues.put("phraseId", newUserPhraseId);
        phraseValues.put("phrase", newPhrase);
        // User text is stored under "any", so it is found whatever the current language is.
        phraseValues.put("lang", "any");

        wBase.insert("phrasesLang", null, phraseValues);

        wBase.setTransactionSuccessful();
        wBase.endTransaction();

        return true;
    }

    /**
     * Replaces the text in every language row of the phrase. It returns true when at least one row
     * changed.
     */
    public boolean changeUserPhrase(SQLiteDatabase wBase, long phraseId, String phraseValue) {
        ContentValues phraseValues = new ContentValues();

        phraseValues.put("phrase", phraseValue);

        wBase.beginTransaction();

        boolean recordWasChanged = wBase.update("phrasesLang", phraseValues, "`phraseId`=?", new String[]{String.valueOf(phraseId)})>0;

        wBase.setTransactionSuccessful();
        wBase.endTransaction();

        return recordWasChanged;
    }

    /**
     * The text rows are deleted only when the phrase row was deleted. The result is true only when
     * both deletes removed something.
     */
    public boolean removeUserPhrase(SQLiteDatabase wBase, int phraseId) {
        boolean result = false;

        wBase.beginTransaction();

        String phraseIdStr = String.valueOf(phraseId);

        if (wBase.delete("phrases", "`id`=?", new String[]{phraseIdStr})>0) {
            result = wBase.delete("phrasesLang", "`phraseId`=?", new String[]{phraseIdStr})>0;
        }

        wBase.setTransactionSuccessful();
        wBase.endTransaction();

        return result;
    }

    /**
     * Creates the user phrases group once. It needs readBase set before the existence check and
     * wBase set before insertGroup, and this method assigns both in that order.
     */
    public void addBaseGroupsOnStart(SQLiteDatabase readBase, SQLiteDatabase wBase) {
        this.readBase = readBase;

        if (!isGroupById(USER_GROUP_ID)) {
            wBase.beginTransaction();

            this.wBase = wBase;

            String aliasCode = "user-phrases";

            // Price 0 and no title row. The group's name comes from a string resource in
            // getGroupTranslate.
            this.insertGroup(USER_GROUP_ID, aliasCode, 0);

            wBase.setTransactionSuccessful();
            wBase.endTransaction();
        }
    }

    /**
     * Counts the phrases in the user group. COUNT yields a single row, so the loop runs once.
     */
    public int getUserPhrasesAmount(SQLiteDatabase readBase) {
        int result = 0;

        this.readBase = readBase;

        String commandSelect = "SELECT COUNT(`id`) as `amount` " +
                "FROM `phrases` " +
                "WHERE `groupId`=?";

        Cursor userPhraseCursor = readBase.rawQuery(commandSelect, new String[]{String.valueOf(USER_GROUP_ID)});

        if (userPhraseCursor.moveToFirst()) {
            do {
                result = userPhraseCursor.getInt(userPhraseCursor.getColumnIndex("amount"));
            } while (userPhraseCursor.moveToNext());
        }

        userPhraseCursor.close();

        return result;
    }

    /**
     * Returns 0 when no group has this alias. If several do, the last row read wins.
     */
    public int getGroupIdByAlias(SQLiteDatabase readBase, String alias) {
        int result = 0;

        this.readBase = readBase;

        String commandSelect = "SELECT `id` " +
                "FROM `groups` " +
                "WHERE `alias`=?";

        Cursor groupCursor = readBase.rawQuery(commandSelect, new String[]{alias});

        if (groupCursor.moveToFirst()) {
            do {
                result = groupCursor.getInt(groupCursor.getColumnIndex("id"));
            } while (groupCursor.moveToNext());
        }

        groupCursor.close();

        return result;
    }

    /**
     * Returns "" when the id is unknown. The loop keeps the last alias read.
     */
    public String getGroupAliasById(SQLiteDatabase readBase, long groupId) {
        String result = "";

        this.readBase = readBase;

        Cursor singleGroupCursor = readBase.rawQuery("SELECT `alias` " +
                "FROM `groups` " +
                "WHERE `id`=?", new String[]{String.valueOf(groupId)});

        if (singleGroupCursor.moveToFirst()) {
            do {
                result = singleGroupCursor.getString(singleGroupCursor.getColumnIndex("alias"));
            } while (singleGroupCursor.moveToNext());
        }

        singleGroupCursor.close();

        return result;
    }

    /**
     * Collects the ids of a group's phrases in one query.
     */
    public ArrayList<Long> getPhrasesIdListByGroupId(SQLiteDatabase readBase,
                                                     long groupId,
                                                     String currentLang) {
        ArrayList<Long> result = new ArrayList<>();

        Cursor phrasesCursor = readBase.rawQuery("SELECT `id` " +
                "FROM `phrases` " +
                "WHERE `groupId`=?", new String[]{String.valueOf(groupId)});

        if (phrasesCursor.moveToFirst()) {
            do {
                result.add(phrasesCursor.getLong(0));
            } while (phrasesCursor.moveToNext());
        }

        phrasesCursor.close();

        return result;
    }

    /**
     * Deletes a group, its titles, the texts of its phrases and its phrases in one transaction.
     * The return value reports only whether both the group row and at least one title row were
     * removed, and phrases are deleted whether or not that holds.
     */
    public boolean removeUserGroup(SQLiteDatabase readBase, SQLiteDatabase wBase, long groupId) {
        boolean result = false;

        // The phrase ids are read before the transaction starts, because the phrases are deleted
        // afterwards and their texts are matched by these ids.
        ArrayList<Long> phrasesIdList = getPhrasesIdListByGroupId(readBase, groupId, "any");

        wBase.beginTransaction();

        try {
            String groupIdStr = String.valueOf(groupId);

            if (wBase.delete("groups", "`id`=?", new String[]{groupIdStr}) > 0) {
                result = wBase.delete("groupsTitle",
                        "`groupId`=?",
                        new String[]{groupIdStr}) > 0;
            }

            // The ids are joined into an IN list, for example 5,6,7 gives `phraseId` IN (5,6,7).
            // The check on size avoids an empty IN list.
            if (phrasesIdList.size() > 0) {
                String whereStringPhrases = "`phraseId` IN (" +
                        ArrayUtil.join(phrasesIdList, ",") +
                        ")";

                wBase.delete("phrasesLang", whereStringPhrases, null);

                wBase.delete("phrases", "`groupId`=?", new String[]{String.valueOf(groupId)});
            }

            wBase.setTransactionSuccessful();
        } finally {
            wBase.endTransaction();
        }

        return result;
    }

    /**
     * Links the group to a cover pack. An exception is logged, and the transaction then ends
     * without being marked successful, so the change is rolled back.
     */
    public void setCoverPackIdForGroup(SQLiteDatabase wBase, int groupId, int coverPackId){
        wBase.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("coverPackId", coverPackId);

            wBase.update("groups", values, "`id`=" + groupId, null);

            wBase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("ERFAffirmator", e.getMessage());
        } finally {
            wBase.endTransaction();
        }
    }

    /**
     * Returns every cover pack with the highest id first. All columns are mapped into CoverPack
     * objects.
     */
    public ArrayList<CoverPack> getCoverPackList(SQLiteDatabase readBase){
        ArrayList<CoverPack> result = new ArrayList<>();

        Cursor idListCursor = readBase.rawQuery("SELECT * FROM `coverPack` ORDER BY `id` DESC", null);

        if (idListCursor.moveToFirst()) {
            do {
                CoverPack coverPackItem = new CoverPack();
                coverPackItem.setId(idListCursor.getInt(idListCursor.getColumnIndex("id")));
                coverPackItem.setProductId(idListCursor.getString(idListCursor.getColumnIndex("productId")));
                coverPackItem.setPrice(idListCursor.getDouble(idListCursor.getColumnIndex("price")));
                coverPackItem.setPriceLocale(idListCursor.getString(idListCursor.getColumnIndex("priceLocale")));
                coverPackItem.setTitle(idListCursor.getString(idListCursor.getColumnIndex("title")));
                coverPackItem.setState(idListCursor.getInt(idListCursor.getColumnIndex("state")));
                coverPackItem.setNotice(idListCursor.getString(idListCursor.getColumnIndex("notice")));
                coverPackItem.setDirPath(idListCursor.getString(idListCursor.getColumnIndex("dirPath")));
                coverPackItem.setImagesAmount(idListCursor.getInt(idListCursor.getColumnIndex("imagesAmount")));
                coverPackItem.setOrderId(idListCursor.getString(idListCursor.getColumnIndex("orderId")));

                result.add(coverPackItem);

            } while (idListCursor.moveToNext());
        }

        idListCursor.close();

        return result;
    }

    public ArrayList<CoverPack> getCoverPackPurchasedList(SQLiteDatabase readBase) {
        ArrayList<CoverPack> result = new ArrayList<>();

        // Selects packs whose state is not 8 and that have an orderId filled in.
        // getCoverPackPurchasedAmount counts with the same filter.
        Cursor idListCursor = readBase.rawQuery("SELECT * FROM `coverPack` WHERE `state`<>8 AND `orderId` IS NOT NULL AND `orderId`<>\"\"", null);

        if (idListCursor.moveToFirst()) {
            do {
                CoverPack coverPackItem = new CoverPack();
                coverPackItem.setId(idListCursor.getInt(idListCursor.getColumnIndex("id")));
                coverPackItem.setProductId(idListCursor.getString(idListCursor.getColumnIndex("productId")));
                coverPackItem.setPrice(idListCursor.getDouble(idListCursor.getColumnIndex("price")));
                coverPackItem.setPriceLocale(idListCursor.getString(idListCursor.getColumnIndex("priceLocale")));
                coverPackItem.setTitle(idListCursor.getString(idListCursor.getColumnIndex("title")));
                coverPackItem.setState(idListCursor.getInt(idListCursor.getColumnIndex("state")));
                coverPackItem.setNotice(idListCursor.getString(idListCursor.getColumnIndex("notice")));
                coverPackItem.setDirPath(idListCursor.getString(idListCursor.getColumnIndex("dirPath")));
                coverPackItem.setImagesAmount(idListCursor.getInt(idListCursor.getColumnIndex("imagesAmount")));
                coverPackItem.setOrderId(idListCursor.getString(idListCursor.getColumnIndex("orderId")));

                result.add(coverPackItem);

            } while (idListCursor.moveToNext());
        }

        idListCursor.close();

        return result;
    }

    /**
     * COUNT returns a single row, so the result is 0 when nothing matches.
     */
    public int getCoverPackPurchasedAmount(SQLiteDatabase readBase) {
        int result = 0;

        Cursor coverPackCursor = readBase.rawQuery("SELECT COUNT(`id`) FROM `coverPack` " +
                "WHERE `state`<>8 AND `orderId` IS NOT NULL AND `orderId`<>\"\"", null);

        if (coverPackCursor.moveToFirst()) {
            result = coverPackCursor.getInt(0);
        }

        coverPackCursor.close();

        return result;
    }

    /**
     * Returns null when no pack has this id.
     */
    public CoverPack getCoverPackById(SQLiteDatabase readBase, int coverPackId){
        CoverPack result = null;

        Cursor coverPackCursor = readBase.rawQuery("SELECT * FROM `coverPack` WHERE `id`=?", new String[]{String.valueOf(coverPackId)});

        if (coverPackCursor.moveToFirst()) {
            result = new CoverPack();
            result.setId(coverPackCursor.getInt(coverPackCursor.getColumnIndex("id")));
            result.setProductId(coverPackCursor.getString(coverPackCursor.getColumnIndex("productId")));
            result.setPrice(coverPackCursor.getDouble(coverPackCursor.getColumnIndex("price")));
            result.setPriceLocale(coverPackCursor.getString(coverPackCursor.getColumnIndex("priceLocale")));
            result.setTitle(coverPackCursor.getString(coverPackCursor.getColumnIndex("title")));
            result.setState(coverPackCursor.getInt(coverPackCursor.getColumnIndex("state")));
            result.setNotice(coverPackCursor.getString(coverPackCursor.getColumnIndex("notice")));
            result.setDirPath(coverPackCursor.getString(coverPackCursor.getColumnIndex("dirPath")));
            result.setImagesAmount(coverPackCursor.getInt(coverPackCursor.getColumnIndex("imagesAmount")));
            result.setOrderId(coverPackCursor.getString(coverPackCursor.getColumnIndex("orderId")));
        }

        coverPackCursor.close();

        return result;
    }

    /**
     * Builds one in-app product query entry per cover pack row, regardless of the row's state,
     * using the stored productId.
     */
    public ArrayList<QueryProductDetailsParams.Product> getProductsList(SQLiteDatabase readBase) {
        ArrayList<QueryProductDetailsParams.Product> result = new ArrayList<>();

        Cursor idListCursor = readBase.rawQuery("SELECT * FROM `coverPack`", null);

        if (idListCursor.moveToFirst()) {
            do {
                QueryProductDetailsParams.Product productItem = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(idListCursor.getString(idListCursor.getColumnIndex("productId")))
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                result.add(productItem);

            } while (idListCursor.moveToNext());
        }

        idListCursor.close();

        return result;
    }

    /**
     * Returns the first row with this productId, or null when there is none.
     */
    public CoverPack getCoverPackByProductId(SQLiteDatabase readBase, String productId){
        CoverPack result = null;

        Cursor coverPackCursor = readBase.rawQuery("SELECT * FROM `coverPack` WHERE `productId`=?", new String[]{productId});

        if (coverPackCursor.moveToFirst()) {
            result = new CoverPack();
            result.setId(coverPackCursor.getInt(coverPackCursor.getColumnIndex("id")));
            result.setProductId(coverPackCursor.getString(coverPackCursor.getColumnIndex("productId")));
            result.setPrice(coverPackCursor.getDouble(coverPackCursor.getColumnIndex("price")));
            result.setPriceLocale(coverPackCursor.getString(coverPackCursor.getColumnIndex("priceLocale")));
            result.setTitle(coverPackCursor.getString(coverPackCursor.getColumnIndex("title")));
            result.setState(coverPackCursor.getInt(coverPackCursor.getColumnIndex("state")));
            result.setNotice(coverPackCursor.getString(coverPackCursor.getColumnIndex("notice")));
            result.setDirPath(coverPackCursor.getString(coverPackCursor.getColumnIndex("dirPath")));
            result.setImagesAmount(coverPackCursor.getInt(coverPackCursor.getColumnIndex("imagesAmount")));
            result.setOrderId(coverPackCursor.getString(coverPackCursor.getColumnIndex("orderId")));
        }

        coverPackCursor.close();

        return result;
    }

    /**
     * Inserts a new pack, or, when the id already exists, updates only its title. Price, state,
     * notice, orderId and dirPath of an existing pack stay untouched. The existence check reads
     * through the writable handle.
     */
    public void addCoverPack(SQLiteDatabase wBase, int id, String productId, String title, double price, int imagesAmount, int state, String notice){
        Cursor coverAmountCursor = wBase.rawQuery("SELECT COUNT(`id`) FROM `coverPack` WHERE `id`=" + id, null);
        int coverAmount = 0;

        if (coverAmountCursor.moveToFirst()) {
            coverAmount = coverAmountCursor.getInt(0);
        }

        coverAmountCursor.close();

        if (coverAmount == 0) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("productId", productId);
            values.put("price", price);
            // Until updateCoverPackPrice stores a formatted price, priceLocale holds the raw
            // number with "$" appended. For example, 1.99 becomes "1.99$".
            values.put("priceLocale", String.valueOf(price) + "$");
            values.put("imagesAmount", imagesAmount);
            values.put("title", title);
            values.put("state", state);
            values.put("notice", notice);

            wBase.beginTransaction();

            try {
                wBase.insert("coverPack", null, values);
                wBase.setTransactionSuccessful();
            } finally {
                wBase.endTransaction();
            }
        } else {
            wBase.beginTransaction();

            try {
                ContentValues values = new ContentValues();
                values.put("title", title);

                wBase.update("coverPack", values, "`id`=" + id, null);

                wBase.setTransactionSuccessful();
            } finally {
                wBase.endTransaction();
            }
        }
    }

    /**
     * Replaces the display price of every row with this productId. An exception is logged, and the
     * update is then not committed.
     */
    public void updateCoverPackPrice(SQLiteDatabase wBase, String productId, String formattedPrice){
        wBase.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("priceLocale", formattedPrice);

            wBase.update("coverPack", values, "`productId`=?", new String[]{productId});

            wBase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("ERFAffirmator", e.getMessage());
        } finally {
            wBase.endTransaction();
        }
    }

    /**
     * Records a purchase by setting state 2, the notice for state 2 and the orderId on matching
     * rows. The notice comes from the context field, so a context must have been supplied.
     */
    public void markCoverPackAsOwned(SQLiteDatabase wBase, String productId, String orderId){
        wBase.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("state", 2);
            values.put("notice", CoverPackStateConst.getMessageByState(this.context,2));
            values.put("orderId", orderId);

            // A row is updated only when its productId matches, its state is not 3, and its
            // orderId is NULL, or differs from the new one, or is the same while the state is not
            // 8. The explicit IS NULL test is needed because `orderId`<>? is not true for a NULL
            // orderId in SQL.
            String whereStr = " `productId`=? AND `state`<>? AND ("
                    + "`orderId` IS NULL"
                    + " OR `orderId`<>?"
                    + " OR (`orderId`=? AND `state`<>?)"
                    + ")";
            // The arguments are given in placeholder order: productId, the excluded state 3,
            // orderId twice, then state 8. For example, a row that already has this orderId and
            // state 8 is left as it is.
            String whereArgs[] = new String[]{productId, String.valueOf(3), orderId, orderId, String.valueOf(8)};

            wBase.update("coverPack", values, whereStr, whereArgs);

            wBase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("ERFAffirmator", e.getMessage());
        } finally {
            wBase.endTransaction();
        }
    }

    /**
     * Returns the packs in any of the five listed states. The constants come from
     * CoverPackStateConst and are bound as text parameters.
     */
    public List<CoverPack> getListCoverPackForLoad(SQLiteDatabase readBase){
        ArrayList<CoverPack> result = new ArrayList<>();

        Cursor coverPackCursor = readBase.rawQuery("SELECT * FROM `coverPack` WHERE `state`=? OR `state`=? OR `state`=? OR `state`=? OR `state`=?", new String[]{
                String.valueOf(CoverPackStateConst.LOAD_ERROR_INTERNET_CONNECTION),
                String.valueOf(CoverPackStateConst.WAIT_LOADING),
                String.valueOf(CoverPackStateConst.LOAD_ERROR_UNKNOWN),
                String.valueOf(CoverPackStateConst.UNLOADED),
                String.valueOf(CoverPackStateConst.NO_FREE_SPACE_ON_DISK)
        });

        if (coverPackCursor.moveToFirst()) {
            do {
                CoverPack coverPackItem = new CoverPack();
                coverPackItem.setId(coverPackCursor.getInt(coverPackCursor.getColumnIndex("id")));
                coverPackItem.setProductId(coverPackCursor.getString(coverPackCursor.getColumnIndex("productId")));
                coverPackItem.setPrice(coverPackCursor.getDouble(coverPackCursor.getColumnIndex("price")));
                coverPackItem.setPriceLocale(coverPackCursor.getString(coverPackCursor.getColumnIndex("priceLocale")));
                coverPackItem.setTitle(coverPackCursor.getString(coverPackCursor.getColumnIndex("title")));
                coverPackItem.setState(coverPackCursor.getInt(coverPackCursor.getColumnIndex("state")));
                coverPackItem.setNotice(coverPackCursor.getString(coverPackCursor.getColumnIndex("notice")));
                coverPackItem.setDirPath(coverPackCursor.getString(coverPackCursor.getColumnIndex("dirPath")));
                coverPackItem.setImagesAmount(coverPackCursor.getInt(coverPackCursor.getColumnIndex("imagesAmount")));
                coverPackItem.setOrderId(coverPackCursor.getString(coverPackCursor.getColumnIndex("orderId")));

                result.add(coverPackItem);

            } while (coverPackCursor.moveToNext());
        }

        coverPackCursor.close();

        return result;
    }

    /**
     * Sets the state and notice and leaves orderId as stored.
     */
    public void updateCoverPackState (SQLiteDatabase wBase, int coverPackId, int state, String notice) {
        ContentValues coverPackValues = new ContentValues();

        coverPackValues.put("state", state);
        coverPackValues.put("notice", notice);

        updateCoverPack(wBase, coverPackId, coverPackValues);
    }

    /**
     * Like the overload above, but also overwrites orderId.
     */
    public void updateCoverPackState (SQLiteDatabase wBase, int coverPackId, int state, String notice, String orderId) {
        ContentValues coverPackValues = new ContentValues();

        coverPackValues.put("state", state);
        coverPackValues.put("notice", notice);
        coverPackValues.put("orderId", orderId);

        updateCoverPack(wBase, coverPackId, coverPackValues);
    }

    /**
     * Shared single-row update by id. If the id does not exist, nothing changes and no error is
     * raised.
     */
    private void updateCoverPack (SQLiteDatabase wBase, int coverPackId, ContentValues coverPackValues) {
        wBase.beginTransaction();

        try {
            wBase.update("coverPack", coverPackValues, " `id`=" + coverPackId, null);
            wBase.setTransactionSuccessful();
        } finally {
            wBase.endTransaction();
        }
    }

    /**
     * Stores the pack's directory together with its new state and notice in one update, so the
     * three values change together.
     */
    public void saveCoverPackDirPath(SQLiteDatabase wBase, int coverPackId, String dirPath, int state, String notice){
        ContentValues coverPackValues = new ContentValues();

        coverPackValues.put("dirPath",dirPath);
        coverPackValues.put("state",state);
        coverPackValues.put("notice",notice);

        wBase.beginTransaction();

        try {
            wBase.update("coverPack", coverPackValues, " `id`=" + coverPackId, null);
            wBase.setTransactionSuccessful();
        } finally {
            wBase.endTransaction();
        }
    }

    /**
     * Returns null when the group is missing, when its coverPackId is 0 or below, or when that
     * pack no longer exists.
     */
    public CoverPack getCoverPackByPhraseGroupId(SQLiteDatabase readBase, int phraseGroupId){
        CoverPack result = null;
        Cursor coverPackIdByPhraseGroupIdCursor = readBase.rawQuery("SELECT `coverPackId` FROM `groups` WHERE `id`=?", new String[]{String.valueOf(phraseGroupId)});

        if (coverPackIdByPhraseGroupIdCursor.moveToFirst()) {
            int coverPackId = coverPackIdByPhraseGroupIdCursor.getInt(0);
            if (coverPackId > 0) {
                result = getCoverPackById(readBase, coverPackId);
            }
        }

        coverPackIdByPhraseGroupIdCursor.close();

        return result;
    }

    /**
     * Returns the group ids chosen for this widget, or an empty list when none are stored.
     */
    public List<Integer> getSelectedPhrasesGroupForWidget (SQLiteDatabase readBase, int widgetId) {
        List<Integer> result = new ArrayList<>();
        Cursor selectedPhrasesGroupForWidgetCursor = readBase.rawQuery("SELECT `groupId` FROM `widget_phrases_group` WHERE `widgetId`=" + widgetId, null);

        if (selectedPhrasesGroupForWidgetCursor.moveToFirst()) {
            do {
                result.add(selectedPhrasesGroupForWidgetCursor.getInt(0));
            } while (selectedPhrasesGroupForWidgetCursor.moveToNext());
        }

        selectedPhrasesGroupForWidgetCursor.close();

        return result;
    }

    public ArrayList<Long> getSelectedPhrasesForWidget (SQLiteDatabase readBase, int widgetId) {
        /*
        * Виджет отображает фразы выбранных для него групп.
        * Если у этих групп нет фраз, отображаются фразы,
        * выбранные пользователем в библиотеке.
        */
        List<Integer> selectedGroupsForWidget = getSelectedPhrasesGroupForWidget(readBase, widgetId);

        // The selected groups are used only when they exist and actually contain phrases.
        if (selectedGroupsForWidget.size()>0) {
            ArrayList<Long> result = new ArrayList<>();

            // The group ids are joined into an IN list, for example 2,7 gives `groupId` IN(2,7).
            // The size check above prevents an empty list.
            Cursor selectedPhrasesForWidgetCursor = readBase.rawQuery("SELECT `id` FROM `phrases` WHERE `groupId` IN(" + ArrayUtil.join(selectedGroupsForWidget, ",") + ")", null);

            if (selectedPhrasesForWidgetCursor.moveToFirst()) {
                do {
                    result.add(selectedPhrasesForWidgetCursor.getLong(0));
                } while (selectedPhrasesForWidgetCursor.moveToNext());
            }

            selectedPhrasesForWidgetCursor.close();

            if (result.size()>0) {
                return result;
            }
        }

        return getSelectedPhrasesIdList(readBase);
    }

    /**
     * Returns the ids of every phrase with selected=1, or an empty list when there are none.
     */
    public ArrayList<Long> getSelectedPhrasesIdList(SQLiteDatabase readBase) {
        ArrayList<Long> result = new ArrayList<>();

        Cursor selectedPhrasesCursor = readBase.rawQuery("SELECT `id` FROM `phrases` WHERE `selected`=1", null);

        if (selectedPhrasesCursor.moveToFirst()) {
            do {
                result.add(selectedPhrasesCursor.getLong(0));
            } while (selectedPhrasesCursor.moveToNext());
        }

        selectedPhrasesCursor.close();

        return result;
    }

    /**
     * Replaces the widget's settings. Old rows are cleared first, in their own transaction, and
     * then the group links and one settings row are inserted together.
     */
    public void setWidgetSettings(SQLiteDatabase wBase, int widgetId, List<Integer> selectedPhrasesPackId, int widgetBackgroundType, String widgetBackgroundColor, String widgetTextColor, int widgetTextSize){
        clearSettingsForWidget(wBase, widgetId);
        // With a null list the old settings are only cleared. No settings row is written, so the
        // widget ends up with no stored settings at all.
        if(selectedPhrasesPackId != null){
            wBase.beginTransaction();

            try {
                for (int i = 0; i < selectedPhrasesPackId.size(); i++) {
                    ContentValues selectedPhrasesGroupForWidgetValues = new ContentValues();

                    selectedPhrasesGroupForWidgetValues.put("widgetId", widgetId);
                    selectedPhrasesGroupForWidgetValues.put("groupId", selectedPhrasesPackId.get(i));

                    wBase.insert("widget_phrases_group", null, selectedPhrasesGroupForWidgetValues);
                }

                ContentValues widgetSettingsValues = new ContentValues();

                widgetSettingsValues.put("widgetId", widgetId);
                widgetSettingsValues.put("widgetBackgroundType", widgetBackgroundType);
                widgetSettingsValues.put("widgetBackgroundColor",widgetBackgroundColor);
                widgetSettingsValues.put("widgetTextColor",widgetTextColor);
                widgetSettingsValues.put("widgetTextSize", widgetTextSize);

                wBase.insert("widget_settings", null, widgetSettingsValues);

                wBase.setTransactionSuccessful();
            } finally {
                wBase.endTransaction();
            }
        }
    }

    /**
     * Removes the widget's group links and its settings row in one transaction, so both are
     * removed together or not at all.
     */
    public void clearSettingsForWidget(SQLiteDatabase wBase, int widgetId){
        wBase.beginTransaction();

        try {
            String whereStr = "`widgetId`=" + String.valueOf(widgetId);

            wBase.delete("widget_phrases_group", whereStr, null);
            wBase.delete("widget_settings", whereStr, null);

            wBase.setTransactionSuccessful();
        } finally {
            wBase.endTransaction();
        }
    }
}
