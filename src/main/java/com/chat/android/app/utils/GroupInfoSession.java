/*
 * Reads group details from a private preference file keyed by doc id. Each stored JSON string
 * becomes a GroupInfoPojo with only its live-group flag set.
 */
package com.chat.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.chat.android.core.model.GroupInfoPojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group details by doc id, kept as JSON ({"isLiveGroup": true}) in the "GroupInfoSession" preferences.
 */
public class GroupInfoSession {

    private static final String TAG = "GroupInfoSession";
    private final SharedPreferences pref;

    public GroupInfoSession(Context context) {
        pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public boolean hasGroupInfo(String docId) {
        return pref.contains(docId);
    }

    public GroupInfoPojo getGroupInfo(String docId) {
        try {
            // Checking first makes an unknown doc id return null instead of an info object built
            // from the "{}" default.
            if (!hasGroupInfo(docId)) {
                return null;
            }
            GroupInfoPojo info = new GroupInfoPojo();
            // optBoolean gives false when the key is absent or not a boolean; malformed JSON
            // throws and ends in null below.
            info.setLiveGroup(new JSONObject(pref.getString(docId, "{}")).optBoolean("isLiveGroup"));
            return info;
        } catch (JSONException e) {
            MyLog.e(TAG, "getGroupInfo: ", e);
            return null;
        }
    }
}
