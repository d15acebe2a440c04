/*
 * Stores statuses and muted users in the SQLite file status.db, in two tables: status, keyed by
 * docId, and muted, keyed by userId. Statuses come in through insertNewStatus, change one column
 * at a time through setViewed, setAck and setUploaded, and leave through deleteStatus or
 * deleteOldStatus. Reads go through two private helpers: count runs the COUNT(*) queries and query
 * maps rows back to StatusModel objects. Booleans are stored as 0 and 1 and read back by comparing
 * with 1.
 */
package com.chat.android.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chat.android.status.model.StatusModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Statuses by doc id ("userId-statusId"), with whether this user has viewed each, how far the owner
 * has heard of it (ack), and the users whose statuses this user muted.
 */
public class StatusDB extends SQLiteOpenHelper {

    /**
     * One day in milliseconds, 86,400,000. The last factor is a long, so the product is a long,
     * and timeUploaded must be in epoch milliseconds for the cutoff to mean a day.
     */
    public static final long STATUS_LIFETIME = 24 * 60 * 60 * 1000L;

    public StatusDB(Context context) {
        // onCreate runs only when status.db does not exist yet, so a device that already has the
        // file keeps the tables it holds.
        super(context, "status.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The docId primary key is what lets insertNewStatus skip duplicates. Each inserted row
        // starts with viewed 0 and ack as the text '0'.
        db.execSQL("CREATE TABLE status (docId TEXT PRIMARY KEY, id TEXT, userId TEXT, timeUploaded INTEGER,"
                + " isText INTEGER, color TEXT, caption TEXT, url TEXT, uploaded INTEGER, viewed INTEGER DEFAULT 0,"
                + " ack TEXT DEFAULT '0')");
        db.execSQL("CREATE TABLE muted (userId TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Removes the statuses older than 24 hours; returns how many went.
     */
    public int deleteOldStatus() {
        // The test is strictly less-than. With now at 100,000,000 the cutoff is 13,600,000, so a
        // status uploaded at 13,600,000 stays and one at 13,599,999 goes.
        return getWritableDatabase().delete("status", "timeUploaded<?",
                new String[]{String.valueOf(System.currentTimeMillis() - STATUS_LIFETIME)});
    }

    public int deleteStatus(String docId) {
        return getWritableDatabase().delete("status", "docId=?", new String[]{docId});
    }

    /**
     * Stores new statuses; the current user's own are stored as viewed.
     */
    public void insertNewStatus(List<StatusModel> statuses, String currentUserId) {
        for (StatusModel status : statuses) {
            ContentValues values = new ContentValues();
            values.put("docId", status.getDocId());
            values.put("id", status.getId());
            values.put("userId", status.getUserId());
            values.put("timeUploaded", status.getTimeUploaded());
            values.put("isText", status.isTextstatus());
            values.put("color", status.getTextstatus_color_code());
            values.put("caption", status.getTextstatus_caption());
            values.put("url", status.getImageUrl());
            values.put("uploaded", status.isUploaded());
            // The owner's own statuses are stored as viewed, so they never add to
            // getUnViewedStatusCount. userId must not be null here, or equals throws.
            values.put("viewed", status.getUserId().equals(currentUserId));
            // CONFLICT_IGNORE leaves an existing row untouched, so fetching the same status again
            // keeps its viewed and ack values.
            getWritableDatabase().insertWithOnConflict("status", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public int getStatusCountByDocId(String docId) {
        return count("SELECT COUNT(*) FROM status WHERE docId=?", docId);
    }

    public int getStatusCount(String userId) {
        return count("SELECT COUNT(*) FROM status WHERE userId=?", userId);
    }

    public int getUnViewedStatusCount(String userId) {
        return count("SELECT COUNT(*) FROM status WHERE userId=? AND viewed=0", userId);
    }

    public int getMutedUsersCount() {
        return count("SELECT COUNT(*) FROM muted");
    }

    public boolean isMutedUser(String userId) {
        return count("SELECT COUNT(*) FROM muted WHERE userId=?", userId) > 0;
    }

    public void setMuted(String userId, boolean muted) {
        // Muting a user twice leaves one row, and unmuting a user who is not muted deletes
        // nothing.
        if (muted) {
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            getWritableDatabase().insertWithOnConflict("muted", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            getWritableDatabase().delete("muted", "userId=?", new String[]{userId});
        }
    }

    public void setViewed(String docId) {
        update(docId, "viewed", "1");
    }

    public void setAck(String docId, String ack) {
        update(docId, "ack", ack);
    }

    public void setUploaded(String docId) {
        update(docId, "uploaded", "1");
    }

    private void update(String docId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // The value is bound as text, and the INTEGER affinity of viewed and uploaded stores "1"
        // as the number 1, so the viewed=0 and uploaded=0 filters still work. An unknown docId
        // updates no row and raises no error.
        getWritableDatabase().update("status", values, "docId=?", new String[]{docId});
    }

    /**
     * The users with statuses, most recent poster first.
     */
    public LinkedList<String> getStatusUserIds() {
        LinkedList<String> ids = new LinkedList<>();
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT userId FROM status GROUP BY userId ORDER BY MAX(timeUploaded) DESC", null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /**
     * The user's latest status, or null when the user has none.
     */
    public StatusModel getRecentStatus(String userId) {
        // The where text also carries the ORDER BY and LIMIT, because query appends it right after
        // WHERE.
        List<StatusModel> statuses = query("userId=? ORDER BY timeUploaded DESC LIMIT 1", userId);
        return statuses.isEmpty() ? null : statuses.get(0);
    }

    /**
     * The user's own statuses not yet sent to the server.
     */
    public List<StatusModel> getPendingStatuses(String userId) {
        return query("userId=? AND uploaded=0", userId);
    }

    private List<StatusModel> query(String where, String arg) {
        List<StatusModel> statuses = new ArrayList<>();
        // The where text is pasted into the SQL and must hold exactly one ? for arg. The column
        // order here fixes the indices read below. viewed and ack are not selected, so the
        // returned models lack them.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT docId, id, userId, timeUploaded, isText, color,"
                + " caption, url, uploaded FROM status WHERE " + where, new String[]{arg})) {
            while (c.moveToNext()) {
                StatusModel status = new StatusModel();
                status.setDocId(c.getString(0));
                status.setId(c.getString(1));
                status.setUserId(c.getString(2));
                status.setTimeUploaded(c.getLong(3));
                status.setTextstatus(c.getInt(4) == 1);
                status.setTextstatus_color_code(c.getString(5));
                status.setTextstatus_caption(c.getString(6));
                status.setImageUrl(c.getString(7));
                status.setUploaded(c.getInt(8) == 1);
                statuses.add(status);
            }
        }
        return statuses;
    }

    private int count(String sql, String... args) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            // COUNT(*) always yields one row, so moveToFirst lands on it. With no args, as for the
            // muted count, rawQuery gets an empty array.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
