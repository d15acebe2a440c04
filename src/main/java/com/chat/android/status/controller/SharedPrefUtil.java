/*
 * Reads and writes two boolean status flags in the private StatusPrefs file, reached through
 * CoreController's static context. Both read false until first set.
 */
package com.chat.android.status.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.chat.android.core.CoreController;

/**
 * Status flags kept in the "StatusPrefs" preferences.
 */
public class SharedPrefUtil {

    private static SharedPreferences prefs() {
        // Fetched again on every call, so CoreController.mcontext must be set before any flag is
        // used.
        return CoreController.mcontext.getSharedPreferences("StatusPrefs", Context.MODE_PRIVATE);
    }

    /** Whether an upload of own statuses awaits the server's sc_media_status_response. */
    public static boolean isStatusRunning() {
        return prefs().getBoolean("statusRunning", false);
    }

    public static void setStatusRunning(boolean running) {
        // apply writes to disk in the background but updates memory at once, so the next read sees
        // the new value.
        prefs().edit().putBoolean("statusRunning", running).apply();
    }

    /** Whether the user's own statuses have been fetched from the server. */
    public static boolean isFetchAllCompleted() {
        return prefs().getBoolean("fetchAllCompleted", false);
    }

    public static void setFetchAllCompleted(boolean completed) {
        prefs().edit().putBoolean("fetchAllCompleted", completed).apply();
    }
}
