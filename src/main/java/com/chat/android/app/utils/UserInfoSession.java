/*
 * Maps room ids to server conversation ids in a private preference file. An unknown room reads as
 * "", and each update overwrites the old id and is written to disk in the background through
 * apply.
 */
package com.chat.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The conversation id the server gave each chat room ("me-other", "me-other-secret").
 */
public class UserInfoSession {

    private final SharedPreferences pref;

    public UserInfoSession(Context context) {
        pref = context.getSharedPreferences("UserInfoSession", Context.MODE_PRIVATE);
    }

    public String getChatConvId(String roomId) {
        return pref.getString(roomId, "");
    }

    public void updateChatConvId(String roomId, String convId) {
        pref.edit().putString(roomId, convId).apply();
    }
}
