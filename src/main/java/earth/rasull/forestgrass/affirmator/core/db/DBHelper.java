/*
 * Opens the app's SQLite database, builds or migrates its schema, and passes every data call on to
 * the content, user-settings and login helpers. The constructor reads the stored language through
 * getReadableDatabase, which makes SQLiteOpenHelper run onCreate or onUpgrade right then. Those
 * callbacks set isFirstInstallation and prevDataBaseVersion, so both are final before any caller
 * reaches init(). init() must then run once to load content, clean up groups after an upgrade and
 * register cover packs. After that, each public method gets a fresh readable or writable handle
 * and hands it to one helper, with no extra logic of its own.
 */
package earth.rasull.forestgrass.affirmator.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.billingclient.api.QueryProductDetailsParams;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;
import earth.rasull.forestgrass.affirmator.core.model.PhrasesGroup;
import earth.rasull.forestgrass.affirmator.core.model.UserSettingsData;
import earth.rasull.forestgrass.affirmator.core.shareBox.model.ShareBoxSettings;
import earth.rasull.forestgrass.affirmator.coverPack.CoverPackService;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;
import earth.rasull.forestgrass.affirmator.widget.data.WidgetSettings;
import earth.rasull.forestgrass.login.db.ILoginDBHelper;
import earth.rasull.forestgrass.login.db.LoginDbHelper;
import earth.rasull.forestgrass.login.model.LoginData;
import earth.rasull.forestgrass.util.PreferencesUtil;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.localization.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade over the app's single SQLite database "ERFAffirmator", schema version 24. It creates and
 * upgrades the schema itself and hands every other read and write to the content, user-settings
 * and login helpers, giving each one a database handle.
 */
public class DBHelper extends SQLiteOpenHelper implements ILoginDBHelper {

    /**
     * Owns phrases, groups, alarms, user phrases, cover packs and widget group links. It is
     * created last in create(), because it needs the stored language.
     */
    private ContentDbHelper contentHelper;
    /**
     * Reads and writes the single-row userSettings table and the per-widget design settings. It
     * must exist before the database is first opened, because onCreate uses it.
     */
    private UserSettingsDbHelper userSettingsHelper;

    /**
     * Kept for resources and preferences. It is also passed to the content helper when content is
     * loaded from resources.
     */
    private Context context;
    /**
     * Language used for content and for the initial settings row. It is never null after create(),
     * and fillDataOnLanguageChange replaces it.
     */
    private String currentLanguage;
    /**
     * Language stored in userSettings, or null when none is stored. init() compares it with
     * currentLanguage to decide whether content must be reloaded.
     */
    private String defaultLanguage;

    /**
     * Set only by onCreate. It stays false when an existing database was opened.
     */
    private boolean isFirstInstallation;
    private boolean isUpdate = false;
    /**
     * Stays 0 unless onUpgrade ran while this instance opened the database. It then holds the
     * version found on disk, which gates the clean-ups in init().
     */
    private int prevDataBaseVersion = 0;
    /**
     * Creates and migrates the login tables and answers the ILoginDBHelper calls.
     */
    private LoginDbHelper loginDbHelper;


    /**
     * Takes the language from the device locale through LocaleUtil.
     */
    public DBHelper(Context context) {
        super(context, "ERFAffirmator", null, 24);
        create(context, LocaleUtil.getCurrentLanguage(context));
    }

    /**
     * A null language falls back to the R.string.currentLanguage resource inside create().
     */
    public DBHelper(Context context, String currentLanguage) {
        super(context, "ERFAffirmator", null, 24);
        create(context, currentLanguage);
    }

    /**
     * Order matters here. context, currentLanguage, loginDbHelper and userSettingsHelper must be
     * set before initDefaultLanguage, because that call opens the database and may run onCreate,
     * which uses all four.
     */
    private void create(Context context, String currentLanguage) {
        this.context = context;
        this.currentLanguage = currentLanguage == null
                ? context.getString(R.string.currentLanguage)
                : currentLanguage;

        loginDbHelper = new LoginDbHelper();
        userSettingsHelper = new UserSettingsDbHelper();

        // The first getReadableDatabase call happens here, so schema creation or upgrade runs at
        // this point, inside the constructor.
        initDefaultLanguage();
        // Gets the stored language as its default, so on a first launch it receives whatever
        // initDefaultLanguage read after onCreate inserted the settings row.
        contentHelper = new ContentDbHelper(defaultLanguage, this.currentLanguage, context);
    }

    /**
     * Call once after construction. Reads from, or reports about, the helpers before this may see
     * empty or stale content.
     */
    public void init() {
        // A missing stored language, or one that differs from the current language, reloads
        // content. fillDataOnLanguageChange then stores the language, so the next start skips this
        // step.
        if (defaultLanguage == null || defaultLanguage.compareTo(currentLanguage) != 0) {
            fillDataOnLanguageChange(currentLanguage);
        }

        // A fresh install loads all content from resources. An existing install reloads only while
        // the stored contentVersion preference is below 4, then records 4 so the reload happens
        // once. For example, a stored 3 reloads and saves 4, and a stored 4 skips.
        if (isFirstInstallation) {
            fillContentOnStart();
        } else if (PreferencesUtil.get(context, "contentVersion", 0) < 4) {
            contentHelper.fillDataFromResources(getWritableDatabase(), getReadableDatabase(), context);
            PreferencesUtil.save(context, "contentVersion", 4);
        }

        // Runs on every init, whatever branch was taken above, so the base groups are ensured
        // after any reload.
        contentHelper.addBaseGroupsOnStart(getReadableDatabase(), getWritableDatabase());

        // A value of 0 means no upgrade ran in this process, so both clean-ups are skipped. An
        // upgrade from 10 runs both. An upgrade from 11 runs only the empty-group removal. An
        // upgrade from 12 or later runs neither.
        if (prevDataBaseVersion > 0) {
            if (prevDataBaseVersion < 11) {
                removeDuplicatedGroups();
            }
            if (prevDataBaseVersion < 12)
                removeEmptyGroups();
        }

        // Runs last, after the groups are settled. It receives this helper so that it can write
        // cover pack rows itself.
        CoverPackService.fillAllToBase(this, context);
    }

    /**
     * Runs only when the database file has no schema yet. It builds the full version 24 schema
     * directly, and onUpgrade is not called afterwards. Any new column or table therefore has to
     * be added both here and as a new step in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every CREATE and the initial inserts share one transaction. Without
        // setTransactionSuccessful before endTransaction, all of it would be rolled back.
        db.beginTransaction();
        String createSQL = "CREATE TABLE `userPhrasesGroups` ( " +
                "`orderNo` VARCHAR (255), " +
                "`phrasesGroupId` INTEGER" +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE `userPhrases` ( " +
                "`data` TEXT " +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE `userSettings` ( " +
                "`showAds` TINYINT NOT NULL DEFAULT '1', " +
                "`workTimeFromHour` INTEGER, " +
                "`workTimeFromMinutes` INTEGER, " +
                "`workTimeToHour` INTEGER, " +
                "`workTimeToMinutes` INTEGER, " +
                "`periodTimeFromMinutes` INTEGER, " +
                "`periodTimeToMinutes` INTEGER, " +
                "`userName` VARCHAR (255), " +
                "`selectedSound` TEXT, " +
                "`appIsActive` TINYINT, " +
                "`isFirstAppLaunch` TINYINT, " +
                "`showManyNotifications` TINYINT DEFAULT 1, " +
                "`language` VARCHAR (2), " +
                "`lastContentVersion` INTEGER, " +
                "`shareBoxActive` TINYINT NOT NULL DEFAULT '1', " +
                "`shareBoxCheckHour` INTEGER DEFAULT 10, " +
                "`shareBoxCheckMinutes` INTEGER, " +
                "`shareBoxLastUpdateTimestamp` INTEGER DEFAULT 0, " +
                "`shareBoxSender` VARCHAR (255) DEFAULT 'Anonymous', " +
                "`shareBoxSenderLang` VARCHAR (255) DEFAULT ''," +
                "`widgetWantSeeToast` TINYINT DEFAULT 1, " +
                "`toastsPeriodTimeFromMinutes` INTEGER DEFAULT 3, " +
                "`toastsPeriodTimeToMinutes` INTEGER DEFAULT 5, " +
                "`toastsShowSeconds` INTEGER DEFAULT 5, " +
                "`positionOnScreen` INTEGER DEFAULT 0, " +
                "`toastsTextSize` INTEGER DEFAULT 12, " +
                "`toastsTextColor` VARCHAR (9) DEFAULT '#FF000000', " +
                "`toastsBackgroundType` TINYINT DEFAULT 1, " +
                "`toastsBackgroundColor` VARCHAR (9) DEFAULT '#FFFFFFFF', " +
                "`widgetBackgroundType` TINYINT DEFAULT 0, " +
                "`widgetBackgroundColor` VARCHAR (9) DEFAULT '#FFFFFFFF', " +
                "`widgetTextColor` VARCHAR (9) DEFAULT '#FF000000', " +
                "`widgetTextSize` INTEGER DEFAULT 12, " +
                "`widgetUpdateMinutes` INTEGER DEFAULT 1" +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE `groups` ( " +
                "`id` INTEGER, " +
                "`price` DOUBLE, " +
                "`alias` VARCHAR (30), " +
                "`coverPackId` INTEGER DEFAULT 0, " +
                "`orderCode` VARCHAR (255) DEFAULT ''" +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE `groupsTitle` ( " +
                "`groupId` INTEGER, `title` VARCHAR (255), " +
                "`lang` VARCHAR (2)" +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE `phrases` ( " +
                "`id` INTEGER, " +
                "`groupId` INTEGER, " +
                "`selected` TINYINT  NOT NULL DEFAULT '0'" +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE `phrasesLang` ( " +
                "`phraseId` INTEGER, " +
                "`phrase` VARCHAR (255), `lang` VARCHAR (2)" +
                ");";
        db.execSQL(createSQL);

        // IF NOT EXISTS matches the unconditional CREATE at the top of onUpgrade, which runs on
        // every upgrade.
        createSQL = "CREATE TABLE IF NOT EXISTS `alarms` ( " +
                "`id` INTEGER, `alarmId` INTEGER" +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE `coverPack` ( " +
                "`id` INTEGER, " +
                "`productId` VARCHAR(20), " +
                "`price` DOUBLE, " +
                "`priceLocale` VARCHAR(15), " +
                "`title` VARCHAR(50), " +
                "`state` INTEGER, " +
                "`notice` TEXT, " +
                "`dirPath` VARCHAR(255), " +
                "`imagesAmount` INTEGER DEFAULT 0, " +
                "`orderId` VARCHAR(100)" +
                ");";
        db.execSQL(createSQL);

        createSQL = "CREATE TABLE IF NOT EXISTS `widget_phrases_group` ( " +
                "`widgetId` INTEGER, " +
                "`groupId` INTEGER, " +
                "`widgetBackgroundType` TINYINT DEFAULT 0, " +
                "`widgetBackgroundColor` VARCHAR (9) DEFAULT '#FFFFFFFF', " +
                "`widgetTextColor` VARCHAR (9) DEFAULT '#FF000000'" +
                ");";
        db.execSQL(createSQL);

        // The -1 type, empty colours and 0 text size are its defaults. widget_phrases_group
        // instead defaults to a concrete white background and black text.
        createSQL = "CREATE TABLE IF NOT EXISTS `widget_settings` ( " +
                "`widgetId` INTEGER, " +
                "`widgetBackgroundType` TINYINT DEFAULT -1, " +
                "`widgetBackgroundColor` VARCHAR (9) DEFAULT '', " +
                "`widgetTextColor` VARCHAR (9) DEFAULT '', " +
                "`widgetTextSize` INTEGER DEFAULT 0" +
                ");";
        db.execSQL(createSQL);


        // Adds the login tables inside the same transaction, as the version 10 upgrade step does
        // for older databases.
        loginDbHelper.onCreate(db);

        // Writes the initial settings row with the language already set in create().
        userSettingsHelper.insertInitData(db, currentLanguage);

        db.setTransactionSuccessful();
        db.endTransaction();

        // Read by init() to choose the full content load and the first-launch phrase selection.
        isFirstInstallation = true;
    }

    /**
     * Every step is keyed on oldVersion alone. One upgrade therefore runs every later step in
     * order: from version 9, the steps for <10, <11, <16 and onward all run. Going from 23 to 24
     * runs only the alarms CREATE and the password hashing below.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recorded so that init() can run data clean-ups that need the content helper, which does
        // not yet exist while this callback runs from the constructor.
        prevDataBaseVersion = oldVersion;

        isUpdate = true;

        // Runs on every upgrade. IF NOT EXISTS makes it a no-op when the table is already there.
        String createSQL = "CREATE TABLE IF NOT EXISTS `alarms` ( " +
                "`id` INTEGER, `alarmId` INTEGER" +
                ");";
        db.execSQL(createSQL);

        // Steps up to version 16 use plain ALTER statements, which throw if the column exists.
        // Steps from 17 onward go through addColumn, which tolerates that.
        if (oldVersion <= 3) {
            createSQL = "ALTER TABLE `userSettings` ADD COLUMN `selectedSound` TEXT;";
            db.execSQL(createSQL);
        }

        if (oldVersion < 6) {
            // Adds the alias column, then fills it for the five built-in group ids that existed at
            // that schema.
            db.execSQL("ALTER TABLE `groups` ADD COLUMN `alias` VARCHAR (30);");
            db.execSQL("UPDATE `groups` SET `alias`='success' WHERE `id`= 1");
            db.execSQL("UPDATE `groups` SET `alias`='health' WHERE `id`= 2");
            db.execSQL("UPDATE `groups` SET `alias`='self-confidence' WHERE `id`= 3");
            db.execSQL("UPDATE `groups` SET `alias`='slimming' WHERE `id`= 1004");
            db.execSQL("UPDATE `groups` SET `alias`='good-eyesight' WHERE `id`= 1016");
        }

        if (oldVersion < 7) {
            db.execSQL("DROP TABLE IF EXISTS `phraseNotifyDescriptors`");
        }

        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE `userSettings` ADD COLUMN `showManyNotifications` TINYINT DEFAULT 1");
        }

        if (oldVersion < 10) {
            // This shape lacks priceLocale. The step for versions below 11 adds it, so the final
            // columns match onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS `coverPack` ( " +
                    "`id` INTEGER, " +
                    "`productId` VARCHAR(20), " +
                    "`price` DOUBLE, " +
                    "`title` VARCHAR(50), " +
                    "`state` INTEGER, " +
                    "`notice` TEXT, " +
                    "`dirPath` VARCHAR(255), " +
                    "`imagesAmount` INTEGER DEFAULT 0, " +
                    "`orderId` VARCHAR(100)" +
                    ");");

            // Databases older than 10 had no login tables, so they are created here.
            loginDbHelper.onCreate(db);

            db.execSQL("ALTER TABLE `groups` ADD COLUMN `coverPackId` INTEGER DEFAULT 0;");
        }

        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE `coverPack` ADD COLUMN `priceLocale` VARCHAR(15);");
        }

        if (oldVersion < 16) {
            db.execSQL("ALTER TABLE `userSettings` ADD COLUMN `toastsPeriodTimeFromMinutes` INTEGER DEFAULT 3;");
            db.execSQL("ALTER TABLE `userSettings` ADD COLUMN `toastsPeriodTimeToMinutes` INTEGER DEFAULT 5;");
            db.execSQL("ALTER TABLE `userSettings` ADD COLUMN `widgetWantSeeToast` TINYINT DEFAULT 1;");
            db.execSQL("ALTER TABLE `userSettings` ADD COLUMN `widgetBackgroundType` TINYINT DEFAULT 0;");
            db.execSQL("ALTER TABLE `userSettings` ADD COLUMN `widgetBackgroundColor` VARCHAR (9) DEFAULT '#FFFFFFFF';");
            db.execSQL("ALTER TABLE `userSettings` ADD COLUMN `widgetTextColor` VARCHAR (9) DEFAULT '#FF000000';");
            db.execSQL("ALTER TABLE `userSettings` ADD COLUMN `widgetUpdateMinutes` INTEGER DEFAULT 1;");

            // Created without widgetTextSize. The step for versions below 19 adds it through
            // addColumn, so the final shape matches onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS `widget_settings` ( " +
                    "`widgetId` INTEGER, " +
                    "`widgetBackgroundType` TINYINT DEFAULT -1, " +
                    "`widgetBackgroundColor` VARCHAR (9) DEFAULT '', " +
                    "`widgetTextColor` VARCHAR (9) DEFAULT ''" +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS `widget_phrases_group` ( " +
                    "`widgetId` INTEGER, " +
                    "`groupId` INTEGER, " +
                    "`widgetBackgroundType` TINYINT DEFAULT 0, " +
                    "`widgetBackgroundColor` VARCHAR (9) DEFAULT '#FFFFFFFF', " +
                    "`widgetTextColor` VARCHAR (9) DEFAULT '#FF000000'" +
                    ");");
        }

        if (oldVersion < 17) {
            addColumn(db, "userSettings", "`toastsShowSeconds` INTEGER DEFAULT 5");
            addColumn(db, "userSettings", "`toastsTextSize` INTEGER DEFAULT 12");
        }

        if (oldVersion < 18) {
            addColumn(db, "userSettings", "`toastsTextColor` VARCHAR (9) DEFAULT '#FF000000'");
            addColumn(db, "userSettings", "`toastsBackgroundType` TINYINT DEFAULT 1");
            addColumn(db, "userSettings", "`toastsBackgroundColor` VARCHAR (9) DEFAULT '#FFFFFFFF'");
        }

        if (oldVersion < 19) {
            addColumn(db, "userSettings", "`widgetTextSize` INTEGER DEFAULT 12");
            addColumn(db, "widget_settings", "`widgetTextSize` INTEGER DEFAULT 0");
        }

        if (oldVersion < 20) {
            // The leading space in these definitions is harmless, because addColumn joins them
            // after "ADD COLUMN".
            addColumn(db, "userSettings", " `shareBoxActive` TINYINT NOT NULL DEFAULT '1'");
            addColumn(db, "userSettings", " `shareBoxCheckHour` INTEGER DEFAULT 10");
            addColumn(db, "userSettings", " `shareBoxCheckMinutes` INTEGER");
            addColumn(db, "userSettings", " `shareBoxLastUpdateTimestamp` INTEGER DEFAULT 0");
            addColumn(db, "userSettings", " `shareBoxSender` VARCHAR (255) DEFAULT 'Anonymous'");
            addColumn(db, "userSettings", " `shareBoxSenderLang` VARCHAR (255) DEFAULT ''");
        }

        if (oldVersion < 21) {
            addColumn(db, "userSettings", "`positionOnScreen` INTEGER DEFAULT 0");
        }

        if (oldVersion < 22) {
            addColumn(db, "userSettings", " `showAds` TINYINT DEFAULT 1");
        }

        if (oldVersion < 24) {
            // Passes the open upgrade handle so the login helper can hash the stored password
            // during the upgrade itself.
            loginDbHelper.hashVerifiedPassword(db);
        }

    }

    /**
     * Compares every pair once, with i before j. When the names or the aliases are equal, the
     * later group in the list is removed and the earlier one is kept. For example, in [A "Health",
     * B "Health", C "Sleep"], B is removed. Names and aliases must be non-null, because compareTo
     * is called on them. The list is read once, before any removal.
     */
    private void removeDuplicatedGroups() {
        ArrayList<PhrasesGroup> groups = contentHelper.getGroupsList(getReadableDatabase(), currentLanguage);
        for (int i = 0; i < groups.size() - 1; i++) {
            PhrasesGroup group = groups.get(i);
            for (int j = i + 1; j < groups.size(); j++) {
                PhrasesGroup group2 = groups.get(j);
                if (group.getName().compareTo(group2.getName()) == 0
                        || group.getAlias().compareTo(group2.getAlias()) == 0) {
                    contentHelper.removeUserGroup(getReadableDatabase(), getWritableDatabase(), group2.getId());
                }
            }
        }
    }

    /**
     * Removes every group whose name in currentLanguage ValidateUtil.isEmpty reports as empty. The
     * list is read once, and removals do not change it while the loop runs.
     */
    private void removeEmptyGroups() {
        ArrayList<PhrasesGroup> groups = contentHelper.getGroupsList(getReadableDatabase(), currentLanguage);
        for (int i = 0; i < groups.size(); i++) {
            PhrasesGroup group = groups.get(i);
            if (ValidateUtil.isEmpty(group.getName())) {
                contentHelper.removeUserGroup(getReadableDatabase(), getWritableDatabase(), group.getId());
            }
        }
    }

    /**
     * Loads resources first, so the phrase rows exist before they are marked selected.
     */
    private void fillContentOnStart() {
        contentHelper.fillDataFromResources(getWritableDatabase(), getReadableDatabase(), context);
        setSelectedPhrasesOnFirstAppLaunch();
    }

    /**
     * The loop passes id + 1, so phrases 1 through 16 are selected, and id 0 is never touched.
     */
    private void setSelectedPhrasesOnFirstAppLaunch() {
        SQLiteDatabase db = getWritableDatabase();
        for (int id = 0; id < 16; id++) {
            contentHelper.setPhraseSelected(db, id + 1, true);
        }
    }

    /**
     * Passes the JSON straight to the content helper. A JSONException from parsing reaches the
     * caller.
     */
    public void fillGroupListDataFromFile(JSONObject jObject) throws JSONException {
        contentHelper.fillGroupListDataFromFile(getWritableDatabase(), getReadableDatabase(), context, jObject);
    }

    public boolean fillPhrasesListDataFromFile(long groupId, JSONObject jObject) {
        return contentHelper.fillPhrasesListDataFromFile(getWritableDatabase(), getReadableDatabase(), context, groupId, jObject);
    }

    /**
     * Returns the ids of selected phrases in no guaranteed order. It returns an empty list when
     * none are selected, because moveToFirst then fails and the loop is skipped.
     */
    public ArrayList<Long> getSelectedPhrasesIdList() {
        ArrayList<Long> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT `id` FROM `phrases` WHERE `selected`=1", null);
        if (c.moveToFirst()) {
            do {
                list.add(c.getLong(0));
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    public UserSettingsData getUserSettings() {
        return userSettingsHelper.getUserSettings(getReadableDatabase());
    }

    public Boolean setUserSettings(UserSettingsData userSettingsData) {
        return userSettingsHelper.setUserSettings(userSettingsData, getWritableDatabase());
    }

    public Boolean isFirstAppLaunch() {
        return userSettingsHelper.isFirstAppLaunch(getReadableDatabase());
    }

    public void throwFirstAppLaunchFlag() {
        userSettingsHelper.throwFirstAppLaunchFlag(getWritableDatabase());
    }

    public int getLastContentVersion() {
        return userSettingsHelper.getLastContentVersion(getReadableDatabase());
    }

    public ShareBoxSettings getShareBoxSettings() {
        return userSettingsHelper.getShareBoxSettings(getReadableDatabase());
    }

    public void updateShareBoxSenderData(String sender, String senderLang) {
        userSettingsHelper.updateShareBoxSenderData(getWritableDatabase(), sender, senderLang);
    }

    public void setLastContentVersion(int version) {
        userSettingsHelper.setLastContentVersion(getWritableDatabase(), version);
    }

    /**
     * Caches the stored language in defaultLanguage and returns it. Calling it opens the database,
     * so it may start onCreate or onUpgrade.
     */
    public String initDefaultLanguage() {
        defaultLanguage = userSettingsHelper.getDefaultLanguage(getReadableDatabase());
        return defaultLanguage;
    }

    /**
     * Updates both cached languages, refills content, then stores the language. The stored last
     * content version is set back to 0, so getLastContentVersion reports 0 until it is set again.
     */
    public void fillDataOnLanguageChange(String language) {
        defaultLanguage = language;
        this.currentLanguage = language;
        contentHelper.fillDataOnLanguageChange(getWritableDatabase(), getReadableDatabase(), context);
        userSettingsHelper.setDefaultLanguage(getWritableDatabase(), language);
        userSettingsHelper.setLastContentVersion(getWritableDatabase(), 0);
    }

    public Boolean isShowAds() {
        return userSettingsHelper.isShowAds(getReadableDatabase());
    }

    public void setShowAds(boolean value) {
        userSettingsHelper.setShowAds(getWritableDatabase(), value);
    }

    /**
     * The language argument chooses which titles are read. It does not have to equal
     * currentLanguage.
     */
    public ArrayList<PhrasesGroup> getGroupsList(String language) {
        return contentHelper.getGroupsList(getReadableDatabase(), language);
    }

    public ArrayList<Long> getGroupIdList(String language) {
        return contentHelper.getGroupIdList(getReadableDatabase(), language);
    }

    public PhrasesGroup getGroupById(long groupId, String language) {
        return contentHelper.getGroupById(getReadableDatabase(), groupId, language);
    }

    public ArrayList<Phrase> getPhrasesByGroupId(long groupId, String language) {
        return contentHelper.getPhrasesByGroupId(getReadableDatabase(), groupId, language);
    }

    /**
     * Returns the helper's Boolean result as an object, and the caller unboxes it.
     */
    public Boolean isPhrasesByGroupId(long groupId, String language) {
        return contentHelper.isPhrasesByGroupId(getReadableDatabase(), groupId, language);
    }

    public void setPhraseSelected(long phraseId, boolean value) {
        contentHelper.setPhraseSelected(getWritableDatabase(), phraseId, value);
    }

    public boolean isSelectedPhrases() {
        return contentHelper.isSelectedPhrases(getReadableDatabase());
    }

    public Phrase getPhraseById(long phraseId, String language) {
        return contentHelper.getPhraseById(getReadableDatabase(), phraseId, language);
    }

    public ArrayList<Integer> getAlarmsIdList() {
        return contentHelper.getAlarmsIdList(getReadableDatabase());
    }

    /**
     * Writes the given alarm ids through the content helper. clearAlarmsListId wipes them again.
     */
    public void saveAlarmsListId(ArrayList<Integer> arr) {
        contentHelper.saveAlarmsListId(getWritableDatabase(), arr);
    }

    public void clearAlarmsListId() {
        contentHelper.clearAlarmsListId(getWritableDatabase());
    }

    /**
     * The content helper gets both handles, so it can read before it inserts the phrase text.
     */
    public boolean addUserPhrase(String data) {
        return contentHelper.addUserPhrase(getReadableDatabase(), getWritableDatabase(), data);
    }

    public int getUserPhrasesAmount() {
        return contentHelper.getUserPhrasesAmount(getReadableDatabase());
    }

    public boolean changeUserPhrase(long phraseId, String data) {
        return contentHelper.changeUserPhrase(getWritableDatabase(), phraseId, data);
    }

    /**
     * Takes an int id, while changeUserPhrase takes a long.
     */
    public boolean removeUserPhrase(int phraseId) {
        return contentHelper.removeUserPhrase(getWritableDatabase(), phraseId);
    }

    public int getGroupIdByAlias(String alias) {
        return contentHelper.getGroupIdByAlias(getReadableDatabase(), alias);
    }

    public String getGroupAliasById(long groupId) {
        return contentHelper.getGroupAliasById(getReadableDatabase(), groupId);
    }

    /**
     * Takes the caller's database handle instead of opening one, so the insert runs on whatever
     * handle or transaction the caller holds.
     */
    public void addCoverPack(SQLiteDatabase db, int coverPackId, String productId, String title, double price, int imagesAmount, int state, String notice) {
        contentHelper.addCoverPack(db, coverPackId, productId, title, price, imagesAmount, state, notice);
    }

    /**
     * Returns the cover packs the content helper selects for loading.
     */
    public List<CoverPack> getListCoverPackForLoad() {
        return contentHelper.getListCoverPackForLoad(getReadableDatabase());
    }

    /**
     * Two overloads. The second also stores the store order id with the new state and notice.
     */
    public void updateCoverPackState(int id, int state, String notice) {
        contentHelper.updateCoverPackState(getWritableDatabase(), id, state, notice);
    }

    public void updateCoverPackState(int id, int state, String notice, String orderId) {
        contentHelper.updateCoverPackState(getWritableDatabase(), id, state, notice, orderId);
    }

    /**
     * Marks the pack as loaded with state LOADED_SUCCESS and the message that CoverPackStateConst
     * gives for that state, in the current context's resources.
     */
    public void saveCoverPackDirPath(int packId, String productId, int imagesAmount, String path) {
        contentHelper.saveCoverPackDirPath(getWritableDatabase(), packId, path, CoverPackStateConst.LOADED_SUCCESS,
                CoverPackStateConst.getMessageByState(context, CoverPackStateConst.LOADED_SUCCESS));
    }

    public CoverPack getCoverPackById(int coverPackId) {
        return contentHelper.getCoverPackById(getReadableDatabase(), coverPackId);
    }

    public ArrayList<CoverPack> getCoverPackList() {
        return contentHelper.getCoverPackList(getReadableDatabase());
    }

    /**
     * getCoverPackPurchasedAmount is answered by its own content-helper query, not by taking the
     * size of this list.
     */
    public ArrayList<CoverPack> getCoverPackPurchasedList() {
        return contentHelper.getCoverPackPurchasedList(getReadableDatabase());
    }

    public int getCoverPackPurchasedAmount() {
        return contentHelper.getCoverPackPurchasedAmount(getReadableDatabase());
    }

    public void setCoverPackIdForGroup(int groupId, int packId) {
        contentHelper.setCoverPackIdForGroup(getWritableDatabase(), groupId, packId);
    }

    /**
     * Builds billing Product entries from the stored cover packs, for use with
     * QueryProductDetailsParams.
     */
    public List<QueryProductDetailsParams.Product> getProductsList() {
        return contentHelper.getProductsList(getReadableDatabase());
    }

    public CoverPack getCoverPackByPhraseGroupId(int groupId) {
        return contentHelper.getCoverPackByPhraseGroupId(getReadableDatabase(), groupId);
    }

    /**
     * The price is passed as a string and matched by product id, not by pack id.
     */
    public void updateCoverPackPrice(String productId, String price) {
        contentHelper.updateCoverPackPrice(getWritableDatabase(), productId, price);
    }

    /**
     * Matches the pack by its store product id and records the order id with it.
     */
    public void markCoverPackAsOwned(String productId, String orderId) {
        contentHelper.markCoverPackAsOwned(getWritableDatabase(), productId, orderId);
    }

    /**
     * This and the following overrides implement ILoginDBHelper. Each opens a fresh handle and
     * delegates to loginDbHelper.
     */
    @Override
    public boolean loginIsUserRegistered() {
        return loginDbHelper.isUserRegistered(getReadableDatabase());
    }

    @Override
    public boolean isWaitEmailVerified() {
        return loginDbHelper.isWaitEmailVerified(getReadableDatabase());
    }

    @Override
    public void setWaitEmailVerified(String email, String verifyHash) {
        loginDbHelper.setWaitEmailVerified(getWritableDatabase(), email, verifyHash);
    }

    @Override
    public void setEmailVerified(String email, String passwordHash, int userId) {
        loginDbHelper.setEmailVerified(getWritableDatabase(), email, passwordHash, userId);
    }

    /**
     * Passes the new password on as given. Any hashing is left to loginDbHelper.
     */
    @Override
    public void changePassword(String newPassword) {
        loginDbHelper.changePassword(getWritableDatabase(), newPassword);
    }

    @Override
    public int getUserId() {
        return loginDbHelper.getUserId(getReadableDatabase());
    }

    @Override
    public LoginData getLoginData() {
        return loginDbHelper.getLoginData(getReadableDatabase());
    }

    /**
     * Returns the selected phrase ids for one widget id, taken from its linked groups by the
     * content helper.
     */
    public ArrayList<Long> getSelectedPhrasesForWidget(int widgetId) {
        return contentHelper.getSelectedPhrasesForWidget(getReadableDatabase(), widgetId);
    }

    public WidgetSettings getWidgetSettings(int widgetId) {
        return userSettingsHelper.getWidgetSettings(widgetId, getReadableDatabase());
    }

    public Boolean setUserSettingsWidgetDesign(UserSettingsData userSettingsData) {
        return userSettingsHelper.setUserSettingsWidgetDesign(userSettingsData, getWritableDatabase());
    }

    public List<Integer> getSelectedPhrasesGroupForWidget(int widgetId) {
        return contentHelper.getSelectedPhrasesGroupForWidget(getReadableDatabase(), widgetId);
    }

    /**
     * Writes the group links and the design for one widget in a single call.
     * clearSettingsForWidget removes them again.
     */
    public void setWidgetSettings(int widgetId, List<Integer> widgetGroupsList, int widgetBackgroundType, String widgetBackgroundColor, String widgetTextColor, int widgetTextSize) {
        contentHelper.setWidgetSettings(getWritableDatabase(), widgetId, widgetGroupsList, widgetBackgroundType, widgetBackgroundColor, widgetTextColor, widgetTextSize);
    }

    public void clearSettingsForWidget(int widgetId) {
        contentHelper.clearSettingsForWidget(getWritableDatabase(), widgetId);
    }

    // Adds a column, ignoring the failure when it already exists.
    protected void addColumn(SQLiteDatabase db, String tableName, String columnValue) {
        // Builds the statement by plain concatenation. For example, table "userSettings" with
        // "`positionOnScreen` INTEGER DEFAULT 0" gives ALTER TABLE `userSettings` ADD COLUMN
        // `positionOnScreen` INTEGER DEFAULT 0.
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE `").append(tableName).append("` ADD COLUMN ").append(columnValue);
        try {
            db.execSQL(sb.toString());
        } catch (Exception e) {
            Log.i("ERFAffirmator", "In " + tableName + " already exists column " + columnValue);
        }
    }

    /**
     * Synchronized like the parent close. Any exception from super.close() is discarded, so
     * callers never see a close failure.
     */
    @Override
    public synchronized void close() {
        try {
            super.close();
        }
        catch(Exception ignore){}
    }
}
