/*
 * Keeps one login row in a SQLite table named userLogin and moves it through its states. onCreate
 * makes the table with an empty row, setWaitEmailVerified stores the pending email and password,
 * and setEmailVerified stores a salted hash and the user id and marks the email verified. Every
 * write is an update with an empty where clause, so it touches every row, and every read takes the
 * first row found by moveToFirst. Each method takes the open database from its caller.
 */
package earth.rasull.forestgrass.login.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import earth.rasull.forestgrass.login.model.LoginData;
import earth.rasull.forestgrass.util.ValidateUtil;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class LoginDbHelper {

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE `userLogin` ( " +
                "`userId` INTEGER DEFAULT 0, " + // после подтверждения емыла
                "`waitEmailVerified` TINYINT DEFAULT 0, " +
                "`emailVerified` TINYINT DEFAULT 0, " + // после проверки почты
                "`email` VARCHAR(50), " +
                "`password` VARCHAR(50)" +
                ");");

        // The insert must follow table creation because the update methods below change existing
        // rows and never insert; without this row they would change nothing.
        insertInitData(db);
    }

    private void insertInitData(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("waitEmailVerified", 0);
        values.put("emailVerified", 0);
        values.put("email", "");
        values.put("password", "");
        db.insert("userLogin", null, values);
    }

    public boolean isUserRegistered(SQLiteDatabase db) {
        boolean isRegistered = false;
        String sql = "SELECT * FROM `userLogin`";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            String email = cursor.getString(cursor.getColumnIndex("email"));
            String password = cursor.getString(cursor.getColumnIndex("password"));

            int userId = cursor.getInt(cursor.getColumnIndex("userId"));
            boolean emailVerified = cursor.getInt(cursor.getColumnIndex("emailVerified")) == 1;

            // The row counts as registered only when emailVerified is 1 and userId, email and
            // password all pass ValidateUtil.notEmpty; the row from insertInitData has
            // emailVerified 0, so a fresh database reports false, as does an empty table.
            if (emailVerified
                    && ValidateUtil.notEmpty(userId)
                    && ValidateUtil.notEmpty(email)
                    && ValidateUtil.notEmpty(password)) {
                isRegistered = true;

            }
        }
        cursor.close();

        return isRegistered;
    }

    public boolean isWaitEmailVerified(SQLiteDatabase db) {
        boolean isWaitEmailVerified = false;
        Cursor cursor = db.rawQuery("SELECT `waitEmailVerified` FROM `userLogin`", null);
        if (cursor.moveToFirst()) {
            isWaitEmailVerified = cursor.getInt(cursor.getColumnIndex("waitEmailVerified")) == 1;
        }
        cursor.close();
        return isWaitEmailVerified;
    }

    public void setWaitEmailVerified(SQLiteDatabase db, String email, String password) {
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("password", password);
        values.put("waitEmailVerified", 1);
        values.put("emailVerified", 0);
        db.update("userLogin", values, "", null);

        // setTransactionSuccessful before endTransaction commits the update; endTransaction
        // without it would roll the change back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void setEmailVerified(SQLiteDatabase db, String email, String password, int userId) {
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("email", email);
        // Whatever setWaitEmailVerified stored as typed is replaced by a fresh salted hash, and
        // the two flags swap so the row leaves the waiting state.
        values.put("password", hashPassword(password));
        values.put("userId", userId);
        values.put("waitEmailVerified", 0);
        values.put("emailVerified", 1);
        db.update("userLogin", values, "", null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void changePassword(SQLiteDatabase db, String newPassword) {
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("password", hashPassword(newPassword));
        db.update("userLogin", values, "", null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public LoginData getLoginData(SQLiteDatabase db) {
        LoginData loginData = new LoginData();
        Cursor cursor = db.rawQuery("SELECT * FROM `userLogin`", null);
        // An empty table leaves LoginData at its defaults: blank email and password from its
        // getters, zero user id and both flags false.
        if (cursor.moveToFirst()) {
            loginData.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            loginData.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            loginData.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            loginData.setEmailVerified(cursor.getInt(cursor.getColumnIndex("emailVerified")) == 1);
            loginData.setWaitEmailVerified(cursor.getInt(cursor.getColumnIndex("waitEmailVerified")) == 1);
        }
        cursor.close();

        return loginData;
    }

    public int getUserId(SQLiteDatabase db) {
        int userId = 0;
        Cursor cursor = db.rawQuery("SELECT `userId` FROM `userLogin`", null);
        if (cursor.moveToFirst()) {
            userId = cursor.getInt(cursor.getColumnIndex("userId"));
        }
        cursor.close();
        return userId;
    }

    /**
     * A verified account keeps only a salted PBKDF2 hash of its password ("salt:hash" in Base64).
     * While the email waits for its key the password stays as typed, since the key check sends it.
     */
    private static String hashPassword(String password) {
        // The 16 random salt bytes make two hashes of one password differ. The result is 24 Base64
        // characters of salt, a colon and 44 of hash, 69 in all, which SQLite stores whole since
        // it does not enforce the VARCHAR(50) length.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt);
    }

    public static boolean isPasswordCorrect(String storedHash, String password) {
        // A stored hash splits into exactly two parts, since standard Base64 has no colon; a value
        // without a colon, such as a password kept as typed while waiting, gives one part and
        // returns false. Otherwise the password is re-derived with the decoded salt and the whole
        // salt:hash string is compared.
        String[] parts = storedHash.split(":");
        return parts.length == 2 && hashPassword(password, Base64.decode(parts[0], Base64.NO_WRAP)).equals(storedHash);
    }

    private static String hashPassword(String password, byte[] salt) {
        try {
            // 10000 iterations and a 256-bit key give a 32-byte hash; changing either makes every
            // stored hash fail isPasswordCorrect.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm surfaces as an unchecked exception, so callers such as
            // setEmailVerified need no checked handling.
            throw new IllegalStateException(e);
        }
    }

    /** Databases before version 24 kept a verified password as typed: it is hashed once. */
    public void hashVerifiedPassword(SQLiteDatabase db) {
        LoginData data = getLoginData(db);
        // This calls changePassword on the stored value, so it must run only once per database; a
        // second run would hash the existing hash string.
        if (data.isEmailVerified() && ValidateUtil.notEmpty(data.getPassword())) {
            changePassword(db, data.getPassword());
        }
    }
}
