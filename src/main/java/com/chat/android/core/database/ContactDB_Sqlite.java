/*
 * Keeps one SQLite table keyed by user id in contacts.db, which SQLiteOpenHelper creates on first
 * access. All reads go through one lookup that selects a column by a key and returns a fallback
 * for a missing row or a NULL value. All writes go through an update-then-insert helper, so a
 * partial update touches only the given columns, and a new id gets a row whose other columns are
 * NULL or their defaults.
 */
package com.chat.android.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chat.android.core.model.ScimboContactModel;

/**
 * The app's users known from the device's contacts: details, privacy values and block flags,
 * one row per user id. Each update creates the row when the id is new.
 */
public class ContactDB_Sqlite extends SQLiteOpenHelper {

    private static final String DB_NAME = "contacts.db";
    private static final String TABLE = "contact";

    public ContactDB_Sqlite(Context context) {
        // Schema version 1; onUpgrade is empty, so a higher version number leaves the existing
        // table unchanged.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // blocked and blockedMine default to '0', so a row created by an unrelated update reads as
        // not blocked.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, msisdn TEXT, countryCode TEXT,"
                + " name TEXT, status TEXT, avatar TEXT, numberInDevice TEXT, type TEXT,"
                + " myContactStatus TEXT, lastSeenVisibility TEXT, profilePicVisibility TEXT,"
                + " profileStatusVisibility TEXT, securityToken TEXT, revision INTEGER,"
                + " blocked TEXT DEFAULT '0', blockedMine TEXT DEFAULT '0')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getContactsCount() {
        // COUNT(*) always returns exactly one row, so moveToFirst succeeds here.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * "1" when this user blocked userId, else "0". A block holds for normal and secret chats alike.
     */
    public String getBlockedStatus(String userId, boolean isSecretChat) {
        // The "0" fallback also covers a user with no row.
        return getValue("blocked", "id", userId, "0");
    }

    /**
     * "1" when userId blocked this user, else "0".
     */
    public String getBlockedMineStatus(String userId, boolean isSecretChat) {
        return getValue("blockedMine", "id", userId, "0");
    }

    /**
     * The device's name for a user id, or null when the user is not a contact.
     */
    public String getUserName(String userId) {
        return getValue("name", "id", userId, null);
    }

    /**
     * The device's name for a phone number, or null when no contact has it.
     */
    public String getNameByMsisdn(String msisdn) {
        // msisdn is not unique; when several rows share a number, the row the query happens to
        // return first gives the name.
        return getValue("name", "msisdn", msisdn, null);
    }

    public void updateMyContactStatus(String userId, String status) {
        update(userId, "myContactStatus", status);
    }

    public void updateLastSeenVisibility(String userId, String visibility) {
        update(userId, "lastSeenVisibility", visibility);
    }

    public void updateProfilePicVisibility(String userId, String visibility) {
        update(userId, "profilePicVisibility", visibility);
    }

    public void updateProfileStatusVisibility(String userId, String visibility) {
        update(userId, "profileStatusVisibility", visibility);
    }

    public void updateSecurityToken_(String userId, String token) {
        update(userId, "securityToken", token);
    }

    public void updateSavedRevision(String userId, long revision) {
        ContentValues values = new ContentValues();
        values.put("revision", revision);
        upsert(userId, values);
    }

    public void updateUserDetails(String userId, ScimboContactModel contact) {
        ContentValues values = new ContentValues();
        values.put("msisdn", contact.getMsisdn());
        values.put("countryCode", contact.getCountryCode());
        // The first name fills the name column that getUserName and getNameByMsisdn read.
        values.put("name", contact.getFirstName());
        values.put("status", contact.getStatus());
        values.put("avatar", contact.getAvatarImageUrl());
        values.put("numberInDevice", contact.getNumberInDevice());
        values.put("type", contact.getType());
        // Values are written as given, so a null from a getter sets that column to NULL.
        upsert(userId, values);
    }

    private void update(String userId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        upsert(userId, values);
    }

    private void upsert(String userId, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows matched. 0 means no row has this id, so the id is
        // added and the row inserted. Example: updateLastSeenVisibility("u1", "x") on an empty
        // table inserts id u1 with lastSeenVisibility x and both block flags '0'.
        if (db.update(TABLE, values, "id=?", new String[]{userId}) == 0) {
            // values is built fresh by each caller, so adding the id here changes nothing outside
            // this call.
            values.put("id", userId);
            db.insert(TABLE, null, values);
        }
    }

    private String getValue(String column, String keyColumn, String key, String fallback) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, keyColumn + "=?",
                new String[]{key}, null, null, null);
        try {
            // A missing row and a NULL value both give the fallback, so callers cannot tell an
            // unknown user from an unset column.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : fallback;
        } finally {
            cursor.close();
        }
    }
}
