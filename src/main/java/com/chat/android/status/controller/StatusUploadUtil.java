/*
 * Keeps a single instance that reads the current user's pending statuses from StatusDB and pushes
 * each one through StatusSocketEvents. A SharedPrefUtil flag guards against overlapping uploads.
 */
package com.chat.android.status.controller;

import android.content.Context;

import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;
import com.chat.android.core.database.StatusDB;
import com.chat.android.status.model.StatusModel;

/**
 * Sends the user's own statuses that the server has not had yet.
 */
public class StatusUploadUtil {

    private static final StatusUploadUtil instance = new StatusUploadUtil();

    public static StatusUploadUtil getInstance() {
        return instance;
    }

    /**
     * Unless an upload is running, sends each pending own status as sc_media_status (marking it
     * sent), and marks the upload running until sc_media_status_response.
     */
    public void checkAndUploadStatus(Context context) {
        // While the flag is set, a call returns without touching the database.
        if (SharedPrefUtil.isStatusRunning()) {
            return;
        }
        StatusDB db = CoreController.getStatusDB(context);
        for (StatusModel status : db.getPendingStatuses(SessionManager.getInstance(context).getCurrentUserID())) {
            // The flag is set inside the loop, so with no pending statuses it stays as it was and
            // a later call checks again.
            SharedPrefUtil.setStatusRunning(true);
            StatusSocketEvents.send("sc_media_status", StatusUtil.toJson(status));
            // The status is marked as uploaded as soon as the send is posted, not when the server
            // confirms it, so the next call does not pick it up again.
            db.setUploaded(status.getDocId());
        }
    }
}
