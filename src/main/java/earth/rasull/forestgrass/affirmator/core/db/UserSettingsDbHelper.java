/*
 * Reads and writes the app's settings in the userSettings table, plus per-widget design rows in
 * widget_settings. Readers take only the first row the cursor returns and keep preset values when
 * there is none. Writers pass an empty where clause, so each update touches every row.
 * insertInitData seeds the row with defaults, getUserSettings and setUserSettings move the whole
 * row to and from UserSettingsData, and narrower methods handle single columns such as the
 * language, content version, first-launch flag, ads flag and share-box sender.
 */
package earth.rasull.forestgrass.affirmator.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import earth.rasull.forestgrass.affirmator.core.model.UserSettingsData;
import earth.rasull.forestgrass.affirmator.core.shareBox.model.ShareBoxSettings;
import earth.rasull.forestgrass.affirmator.widget.data.WidgetSettings;
import earth.rasull.forestgrass.util.ValidateUtil;

public class UserSettingsDbHelper {
    static public void fillDataFromResources(SQLiteDatabase db) {
    }

    /**
     * Adds a row of defaults: a work window from 8:00 to 22:00 and reminders 5 to 10 minutes
     * apart. isFirstAppLaunch starts at 1, so isFirstAppLaunch returns true until
     * throwFirstAppLaunchFlag runs.
     */
    public void insertInitData(SQLiteDatabase db, String deviceLanguage) {
        ContentValues cv = new ContentValues();

        cv.put("workTimeFromHour", 8);
        cv.put("workTimeFromMinutes", 0);
        cv.put("workTimeToHour", 22);
        cv.put("workTimeToMinutes", 0);
        cv.put("periodTimeFromMinutes", 5);
        cv.put("periodTimeToMinutes", 10);
        cv.put("appIsActive", 1);
        cv.put("selectedSound", "");
        cv.put("language", deviceLanguage);
        cv.put("lastContentVersion", 0);
        cv.put("isFirstAppLaunch", 1);
        cv.put("widgetWantSeeToast", 1);
        cv.put("toastsPeriodTimeFromMinutes", 5);
        cv.put("toastsPeriodTimeToMinutes", 10);
        cv.put("toastsShowSeconds", 3);
        cv.put("toastsTextSize", 12);
        // Colors are stored as text in #AARRGGBB form, here opaque black text on an opaque white
        // background.
        cv.put("toastsTextColor", "#FF000000");
        cv.put("toastsBackgroundType", 1);
        cv.put("toastsBackgroundColor", "#FFFFFFFF");
        cv.put("widgetUpdateMinutes", 5);
        cv.put("widgetBackgroundType", 0);
        cv.put("widgetBackgroundColor", "#FFFFFFFF");
        cv.put("widgetTextColor", "#FF000000");
        cv.put("widgetTextSize", 12);

        db.insert("userSettings", null, cv);
    }

    /**
     * Starts from a fresh UserSettingsData and fills it only when the table has a row, so an empty
     * table yields the object's own defaults. Integer flags become booleans by comparison with 1,
     * so a stored 2, for example, reads as false.
     */
    public UserSettingsData getUserSettings(SQLiteDatabase db) {
        UserSettingsData userSettingsData = new UserSettingsData();

        String query = (
                "SELECT * FROM `userSettings`");
        Cursor cur = db.rawQuery(query, null);

        if (cur.moveToFirst()) {
            userSettingsData.setWorkFromHour(cur.getInt(cur.getColumnIndex("workTimeFromHour")));
            userSettingsData.setWorkFromMinutes(cur.getInt(cur.getColumnIndex("workTimeFromMinutes")));
            userSettingsData.setWorkToHour(cur.getInt(cur.getColumnIndex("workTimeToHour")));
            userSettingsData.setWorkToMinutes(cur.getInt(cur.getColumnIndex("workTimeToMinutes")));
            userSettingsData.setPeriodFromMinutes(cur.getInt(cur.getColumnIndex("periodTimeFromMinutes")));
            userSettingsData.setPeriodToMinutes(cur.getInt(cur.getColumnIndex("periodTimeToMinutes")));
            userSettingsData.setUserSettingsNotificationSound(cur.getString(cur.getColumnIndex("selectedSound")));
            userSettingsData.setUserSettingsShowManyNotifications(cur.getInt(cur.getColumnIndex("showManyNotifications")) == 1);
            userSettingsData.setAppIsActive(cur.getInt(cur.getColumnIndex("appIsActive")) == 1);
            userSettingsData.setShowAds(cur.getInt(cur.getColumnIndex("showAds")) == 1);
            userSettingsData.setDefaultLanguage(cur.getString(cur.getColumnIndex("language")));
            // The toasts settings object reads its own columns from this same cursor before the
            // cursor is closed.
            userSettingsData.getToastsSettings().init(cur);
            userSettingsData.setWidgetUpdateMinutes(cur.getInt(cur.getColumnIndex("widgetUpdateMinutes")));
            userSettingsData.setWidgetBackgroundType(cur.getInt(cur.getColumnIndex("widgetBackgroundType")));
            userSettingsData.setWidgetBackgroundColor(cur.getString(cur.getColumnIndex("widgetBackgroundColor")));
            userSettingsData.setWidgetTextColor(cur.getString(cur.getColumnIndex("widgetTextColor")));
            userSettingsData.setWidgetTextSize(cur.getInt(cur.getColumnIndex("widgetTextSize")));
        }

        cur.close();

        return userSettingsData;
    }

    /**
     * Writes every field in one transaction and reports success only when exactly one row changed.
     * With no row it returns false, and with two rows both are updated, yet it still returns
     * false.
     */
    public Boolean setUserSettings(UserSettingsData userSettingsData, SQLiteDatabase db) {
        int res;

        db.beginTransaction();
        ContentValues cv = new ContentValues();

        cv.put("workTimeFromHour", userSettingsData.getWorkFromHour());
        cv.put("workTimeFromMinutes", userSettingsData.getWorkFromMinutes());
        cv.put("workTimeToHour", userSettingsData.getWorkToHour());
        cv.put("workTimeToMinutes", userSettingsData.getWorkToMinutes());
        cv.put("periodTimeFromMinutes", userSettingsData.getPeriodFromMinutes());
        cv.put("periodTimeToMinutes", userSettingsData.getPeriodToMinutes());
        // The language is read by getUserSettings, so a save writes the stored one back.
        cv.put("language", userSettingsData.getDefaultLanguage());
        cv.put("selectedSound", userSettingsData.getNotificationSound());
        cv.put("showManyNotifications", userSettingsData.getShowManyNotifications() ? 1 : 0);
        cv.put("appIsActive", userSettingsData.getAppIsActive() ? 1 : 0);
        cv.put("showAds", userSettingsData.getShowAds() ? 1 : 0);
        cv.put("widgetUpdateMinutes", userSettingsData.getWidgetUpdateMinutes());
        cv.put("widgetBackgroundType", userSettingsData.getWidgetBackgroundType());
        cv.put("widgetBackgroundColor", userSettingsData.getWidgetBackgroundColor());
        cv.put("widgetTextColor", userSettingsData.getWidgetTextColor());
        cv.put("widgetTextSize", userSettingsData.getWidgetTextSize());
        // Lets the toasts settings object add its columns to the same values, so the toast fields
        // are saved by the same update.
        userSettingsData.getToastsSettings().fillValues(cv);


        res = db.update("userSettings", cv, "", null);

        db.setTransactionSuccessful();
        db.endTransaction();

        return res == 1;
    }

    /**
     * Starts as true, so a table with no row is treated as a first launch.
     */
    public Boolean isFirstAppLaunch(SQLiteDatabase db) {
        boolean res = true;

        String query = ("SELECT `isFirstAppLaunch`" +
                " FROM `userSettings`");
        Cursor cur = db.rawQuery(query, null);

        if (cur.moveToFirst()) {
            res = (cur.getInt(cur.getColumnIndex("isFirstAppLaunch")) == 1);
        }

        cur.close();

        return res;
    }

    /**
     * Stores 0 so that later isFirstAppLaunch calls return false.
     */
    public void throwFirstAppLaunchFlag(SQLiteDatabase db) {
        db.beginTransaction();
        ContentValues cv = new ContentValues();

        cv.put("isFirstAppLaunch", 0);

        db.update("userSettings", cv, "", null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the stored language, or the initial value of language when the table has no row.
     */
    public String getDefaultLanguage(SQLiteDatabase db) {
        String language = "";

        String query = (
                "SELECT `language`" +
                " FROM `userSettings`");

        Cursor cur = db.rawQuery(query, null);

        if (cur.moveToFirst()) {
            language = cur.getString(cur.getColumnIndex("language"));
        }

        cur.close();

        return language;
    }

    /**
     * Changes only the language column; all other settings keep their values.
     */
    public void setDefaultLanguage(SQLiteDatabase db, String lang) {
        db.beginTransaction();
        ContentValues cv = new ContentValues();

        cv.put("language", lang);

        db.update("userSettings", cv, "", null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Yields 0 when there is no row, the same value insertInitData stores, so an unseeded table
     * and a freshly seeded one look alike to callers.
     */
    public int getLastContentVersion(SQLiteDatabase db) {
        int version = 0;
        String query = (
                "SELECT `lastContentVersion`" +
                        " FROM `userSettings`");

        Cursor cur = db.rawQuery(query, null);

        if (cur.moveToFirst()) {
            version = cur.getInt(cur.getColumnIndex("lastContentVersion"));
        }
        cur.close();
        return version;
    }

    public void setLastContentVersion(SQLiteDatabase db, int version) {
        db.beginTransaction();
        ContentValues cv = new ContentValues();

        cv.put("lastContentVersion", version);

        db.update("userSettings", cv, "", null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Starts as true, so ads count as on when the table has no row; among stored values, only 1
     * reads as on.
     */
    public Boolean isShowAds(SQLiteDatabase db) {
        boolean show = true;

        String query = ("SELECT `showAds`" +
                " FROM `userSettings`");
        Cursor cur = db.rawQuery(query, null);

        if (cur.moveToFirst()) {
            show = (cur.getInt(cur.getColumnIndex("showAds")) == 1);
        }

        cur.close();

        return show;
    }

    public void setShowAds(SQLiteDatabase db, boolean show) {
        db.beginTransaction();
        // The try/finally ends the transaction even if the update throws, so the database is not
        // left inside an open transaction.
        try {
            ContentValues cv = new ContentValues();

            cv.put("showAds", (show) ? 1 : 0);

            db.update("userSettings", cv, "", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the result in two layers: the global user settings first, then, for a positive
     * widgetId, the four design fields from that widget's widget_settings row replace the global
     * ones. A widgetId of 0 or below, or an id with no row, returns the global design unchanged.
     */
    public WidgetSettings getWidgetSettings(int widgetId, SQLiteDatabase db) {
        WidgetSettings widgetSettings = new WidgetSettings();

        widgetSettings.setUserSettings(getUserSettings(db));

        if (widgetId > 0) {
            String query = (
                    "SELECT * FROM `widget_settings`" +
                    " WHERE `widgetId`=?");
            // The id is passed as a bound argument and is turned into text because rawQuery takes
            // string arguments.
            Cursor cur = db.rawQuery(query, new String[]{String.valueOf(widgetId)});

            if (cur.moveToFirst()) {
                widgetSettings.setWidgetBackgroundType(cur.getInt(cur.getColumnIndex("widgetBackgroundType")));
                widgetSettings.setWidgetBackgroundColor(cur.getString(cur.getColumnIndex("widgetBackgroundColor")));
                widgetSettings.setWidgetTextColor(cur.getString(cur.getColumnIndex("widgetTextColor")));
                widgetSettings.setWidgetTextSize(cur.getInt(cur.getColumnIndex("widgetTextSize")));
            }
            cur.close();
        }
        return widgetSettings;
    }

    /**
     * Saves only the four global widget design columns and leaves every other setting as it is;
     * returns true when exactly one row was updated.
     */
    public Boolean setUserSettingsWidgetDesign(UserSettingsData userSettings, SQLiteDatabase db) {
        int res;

        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();

            cv.put("widgetBackgroundType", userSettings.getWidgetBackgroundType());
            cv.put("widgetBackgroundColor", userSettings.getWidgetBackgroundColor());
            cv.put("widgetTextColor", userSettings.getWidgetTextColor());
            cv.put("widgetTextSize", userSettings.getWidgetTextSize());

            res = db.update("userSettings", cv, "", null);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return res == 1;
    }


    /**
     * Reads the share-box columns from the first userSettings row; with no row, the
     * ShareBoxSettings keeps whatever its constructor set.
     */
    public ShareBoxSettings getShareBoxSettings(SQLiteDatabase db) {
        ShareBoxSettings settings = new ShareBoxSettings();
        String query = ("SELECT * FROM `userSettings`");
        Cursor cur = db.rawQuery(query, null);
        if (cur.moveToFirst()) {
            settings.setActive(cur.getInt(cur.getColumnIndex("shareBoxActive")) == 1);
            settings.setCheckHour(cur.getInt(cur.getColumnIndex("shareBoxCheckHour")));
            settings.setCheckMinutes(cur.getInt(cur.getColumnIndex("shareBoxCheckMinutes")));
            settings.setSenderName(cur.getString(cur.getColumnIndex("shareBoxSender")));
            settings.setSenderLang(cur.getString(cur.getColumnIndex("shareBoxSenderLang")));
        }
        cur.close();
        return settings;
    }


    /**
     * Writes only the sender fields that ValidateUtil.notEmpty accepts. One accepted value and one
     * rejected value change just the first column and keep the stored other. When neither passes,
     * no transaction is opened at all.
     */
    public void updateShareBoxSenderData(SQLiteDatabase db, String senderName, String senderLang) {
        ContentValues cv = new ContentValues();
        boolean updated = false;

        if (ValidateUtil.notEmpty(senderName)) {
            cv.put("shareBoxSender", senderName);
            updated = true;
        }

        if (ValidateUtil.notEmpty(senderLang)) {
            cv.put("shareBoxSenderLang", senderLang);
            updated = true;
        }

        if (updated) {
            db.beginTransaction();
            try {
                db.update("userSettings", cv, "", null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
