/*
 * Keeps chat messages in one SQLite table whose file path is built before the helper opens it. A
 * write replaces the whole row by message id, a download start changes only three columns of an
 * existing row, and a read rebuilds a MessageItemChat from every column. The column names in
 * onCreate, updateChatMessage and getParticularMessage must stay in step, or a read throws for the
 * missing column.
 */
package com.chat.android.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chat.android.core.model.MessageItemChat;

import java.io.File;

/**
 * The chat messages, one row per message id. The DB file lies in files/Chat.cblite2/, the folder
 * the Drive backup zips.
 */
public class MessageDbController extends SQLiteOpenHelper {

    private static final String TABLE = "chat";

    public MessageDbController(Context context) {
        // A full path instead of a bare name makes SQLiteOpenHelper open the file at that path
        // rather than in the default databases folder.
        super(context, dbFile(context), null, 1);
    }

    private static String dbFile(Context context) {
        File folder = new File(context.getFilesDir(), "Chat.cblite2");
        // The folder must exist before opening, because SQLite does not create missing parent
        // folders; the false result when it already exists is ignored.
        folder.mkdirs();
        return new File(folder, "chat.db").getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are stored as INTEGER 1 or 0 and read back by comparing with 1; timestamp holds
        // a long.
        db.execSQL("CREATE TABLE " + TABLE + " (msgId TEXT PRIMARY KEY, docId TEXT, chatType TEXT, isSelf INTEGER,"
                + " receiverId TEXT, message TEXT, status TEXT, senderName TEXT, senderMsisdn TEXT, groupName TEXT,"
                + " isBlocked INTEGER, secret INTEGER, timestamp INTEGER, serverPath TEXT, downloadingPath TEXT,"
                + " progress INTEGER, uploadStatus INTEGER, downloadStatus INTEGER, downloadId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Whether a group chat is stored under this doc id.
     */
    public boolean isGroupId(String docId) {
        // The limit "1" stops at the first match, since only existence matters. Only rows stored
        // with the chatType string "group" count, so a message saved under the same doc id with
        // another type gives false. try-with-resources closes the cursor on every path.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"msgId"}, "docId=? AND chatType=?",
                new String[]{docId, "group"}, null, null, null, "1")) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Stores the message under its id, replacing an earlier version of it.
     */
    public void updateChatMessage(MessageItemChat item, String chatType) {
        ContentValues values = new ContentValues();
        values.put("msgId", item.getMessageId());
        values.put("docId", item.getDocId());
        values.put("chatType", chatType);
        // A Boolean in ContentValues is bound as 1 or 0, which getParticularMessage turns back
        // into true or false.
        values.put("isSelf", item.isSelf());
        values.put("receiverId", item.getReceiverId());
        values.put("message", item.getTextMessage());
        values.put("status", item.getDeliveryStatus());
        values.put("senderName", item.getSenderName());
        values.put("senderMsisdn", item.getSenderMsisdn());
        values.put("groupName", item.getGroupName());
        values.put("isBlocked", item.isBlocked());
        values.put("secret", item.isSecretChat());
        values.put("timestamp", item.getTimeStamp());
        values.put("serverPath", item.getChatFileServerPath());
        values.put("downloadingPath", item.getDownloadingPath());
        values.put("progress", item.getUploadDownloadProgress());
        values.put("uploadStatus", item.getUploadStatus());
        values.put("downloadStatus", item.getDownloadStatus());
        values.put("downloadId", item.getDownloadId());
        // CONFLICT_REPLACE deletes the row with this msgId and inserts the new one, so every
        // column is rewritten, download fields included; the item must carry its current download
        // state or that state is replaced.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Records that the message's file is downloading to this path under this Fetch download id.
     */
    public void initDownload(String msgId, int downloadStatus, String path, int downloadId) {
        ContentValues values = new ContentValues();
        values.put("downloadStatus", downloadStatus);
        values.put("downloadingPath", path);
        values.put("downloadId", downloadId);
        // Only an existing row with this msgId changes; for an unknown id nothing is written and
        // no error is raised.
        getWritableDatabase().update(TABLE, values, "msgId=?", new String[]{msgId});
    }

    /**
     * The stored message, or null when there is none with this id.
     */
    public MessageItemChat getParticularMessage(String msgId) {
        // null columns select every column; getColumnIndexOrThrow then throws if one of the
        // expected names is absent.
        try (Cursor c = getReadableDatabase().query(TABLE, null, "msgId=?", new String[]{msgId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            MessageItemChat item = new MessageItemChat();
            // msgId comes from the argument rather than the row, since the query matched on it.
            item.setMessageId(msgId);
            item.setDocId(c.getString(c.getColumnIndexOrThrow("docId")));
            // The chatType column feeds setType, so the type read back is the chatType string that
            // updateChatMessage was given.
            item.setType(c.getString(c.getColumnIndexOrThrow("chatType")));
            // Any stored value other than 1 reads as false, including NULL, which getInt returns
            // as 0.
            item.setIsSelf(c.getInt(c.getColumnIndexOrThrow("isSelf")) == 1);
            item.setReceiverId(c.getString(c.getColumnIndexOrThrow("receiverId")));
            item.setTextMessage(c.getString(c.getColumnIndexOrThrow("message")));
            item.setDeliveryStatus(c.getString(c.getColumnIndexOrThrow("status")));
            item.setSenderName(c.getString(c.getColumnIndexOrThrow("senderName")));
            item.setSenderMsisdn(c.getString(c.getColumnIndexOrThrow("senderMsisdn")));
            item.setGroupName(c.getString(c.getColumnIndexOrThrow("groupName")));
            item.setisBlocked(c.getInt(c.getColumnIndexOrThrow("isBlocked")) == 1);
            item.setSecretChat(c.getInt(c.getColumnIndexOrThrow("secret")) == 1);
            // getLong keeps the full millisecond value that updateChatMessage stored.
            item.setTimeStamp(c.getLong(c.getColumnIndexOrThrow("timestamp")));
            item.setChatFileServerPath(c.getString(c.getColumnIndexOrThrow("serverPath")));
            item.setDownloadingPath(c.getString(c.getColumnIndexOrThrow("downloadingPath")));
            item.setUploadDownloadProgress(c.getInt(c.getColumnIndexOrThrow("progress")));
            item.setUploadStatus(c.getInt(c.getColumnIndexOrThrow("uploadStatus")));
            item.setDownloadStatus(c.getInt(c.getColumnIndexOrThrow("downloadStatus")));
            // The download id comes back as an int, matching the int that initDownload writes.
            item.setDownloadId(c.getInt(c.getColumnIndexOrThrow("downloadId")));
            return item;
        }
    }
}
