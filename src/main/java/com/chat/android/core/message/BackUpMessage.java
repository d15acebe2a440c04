/*
 * Packs the facts of one Drive backup into a JSON object with fixed key names: the sender, the
 * archive's size and name, its Drive resource id, the creation time, the duration, the account and
 * the backUpOver value.
 */
package com.chat.android.core.message;

import com.chat.android.app.utils.MyLog;
import com.google.android.gms.drive.DriveId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sc_drive_settings message: where and when the chat DB was last backed up to Drive.
 */
public class BackUpMessage {

    private static final String TAG = "BackUpMessage";

    public JSONObject getBackUpMessageObject(String from, long fileSize, String fileName, DriveId driveId,
                                             long createdAt, String duration, String gmailId, String backUpOver) {
        JSONObject object = new JSONObject();
        try {
            object.put("from", from);
            object.put("FileSize", fileSize);
            object.put("FileName", fileName);
            // A null DriveId is sent as an empty string rather than leaving the key out.
            object.put("DriveId", driveId == null ? "" : driveId.getResourceId());
            object.put("CreatedTs", createdAt);
            object.put("BackUpDuration", duration);
            object.put("BackUpGmailId", gmailId);
            object.put("BackUpOver", backUpOver);
        } catch (JSONException e) {
            MyLog.e(TAG, "getBackUpMessageObject: ", e);
        }
        return object;
    }
}
