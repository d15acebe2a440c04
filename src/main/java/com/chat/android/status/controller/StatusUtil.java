/*
 * Converts statuses between StatusModel and the relay's JSON, and applies the server's status
 * events to StatusDB. Outgoing requests go through StatusSocketEvents. Incoming events arrive as
 * ReceviceMessageEvent and are unpacked by payload, and each handler then checks whether the
 * current user is the party the event applies to. Depending on the method, a JSONException is
 * either logged or thrown to the caller. toJson and getPojoFromJson are a pair: the keys one
 * writes are the keys the other reads.
 */
package com.chat.android.status.controller;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.chat.android.R;
import com.chat.android.app.dialog.CommonAlertDialog;
import com.chat.android.app.utils.MyLog;
import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;
import com.chat.android.core.database.StatusDB;
import com.chat.android.core.model.ReceviceMessageEvent;
import com.chat.android.status.model.StatusModel;
import com.squareup.picasso.Picasso;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status rules: the status JSON the server relays, muting, and the handlers of the server's
 * status events. Each payload is the JSON in the event's first argument.
 */
public class StatusUtil {

    private static final String TAG = "StatusUtil";

    /**
     * A status as JSON: {id, from, doc_id, time_uploaded, is_text, color_code, caption, url}.
     */
    public static JSONObject toJson(StatusModel status) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", status.getId()).put("from", status.getUserId()).put("doc_id", status.getDocId())
                    .put("time_uploaded", status.getTimeUploaded()).put("is_text", status.isTextstatus())
                    .put("color_code", status.getTextstatus_color_code()).put("caption", status.getTextstatus_caption())
                    .put("url", status.getImageUrl());
        } catch (JSONException e) {
            MyLog.e(TAG, "toJson: ", e);
        }
        return object;
    }

    /**
     * Reverses toJson. id, from and time_uploaded are required, and getString or getLong throws
     * when one is absent; every other key is optional.
     */
    public static StatusModel getPojoFromJson(JSONObject object) throws JSONException {
        StatusModel status = new StatusModel();
        status.setId(object.getString("id"));
        status.setUserId(object.getString("from"));
        // A missing doc_id is built from the sender and the id, so from u2 with id 1 gives u2-1.
        status.setDocId(object.optString("doc_id", status.getUserId() + "-" + status.getId()));
        status.setTimeUploaded(object.getLong("time_uploaded"));
        status.setTextstatus(object.optBoolean("is_text"));
        // Left null when absent, unlike caption and url, which become empty strings; a missing
        // is_text reads as false.
        status.setTextstatus_color_code(object.optString("color_code", null));
        status.setTextstatus_caption(object.optString("caption", ""));
        status.setImageUrl(object.optString("url", ""));
        return status;
    }

    private static JSONObject payload(ReceviceMessageEvent event) throws JSONException {
        // Reparses the first socket argument through its string form, so a JSONObject argument and
        // a JSON string argument are handled alike.
        return new JSONObject(event.getObjectsArray()[0].toString());
    }

    private static String me(Context context) {
        return SessionManager.getInstance(context).getCurrentUserID();
    }

    public static void setImage(Context context, ImageView imageView, StatusModel status) {
        // A null url and an empty url both show the default profile drawable; Picasso also falls
        // back to it when a load fails.
        if (status.getImageUrl() == null || status.getImageUrl().isEmpty()) {
            imageView.setImageResource(R.drawable.personprofile);
        } else {
            Picasso.with(context).load(status.getImageUrl()).error(R.drawable.personprofile).into(imageView);
        }
    }

    /**
     * Asks whether to mute (or unmute) the status's owner; yes hands the status to the listener.
     */
    public static void showMuteUnDialog(Activity activity, StatusModel status, CommonAlertDialog.DialogListener listener) {
        // The current mute state picks both the question and the button text. The owner's contact
        // name is used when the contact database knows it, otherwise the raw user id.
        boolean muted = CoreController.getStatusDB(activity).isMutedUser(status.getUserId());
        String name = CoreController.getContactSqliteDBintstance(activity).getUserName(status.getUserId());
        CommonAlertDialog.show(activity, activity.getString(muted ? R.string.unmute_status_question : R.string.mute_status_question,
                name != null ? name : status.getUserId()), activity.getString(muted ? R.string.unmute : R.string.mute), status, listener);
    }

    /**
     * Flips the owner's mute flag and tells the server: sc_mute_status {from, to, status "1"/"0"}.
     */
    public static void muteUnmute(Context context, StatusModel status) throws JSONException {
        StatusDB db = CoreController.getStatusDB(context);
        // The new state is the inverse of what the database holds now. It is stored before the
        // event is built, so a JSONException here leaves the local change in place.
        boolean mute = !db.isMutedUser(status.getUserId());
        db.setMuted(status.getUserId(), mute);
        StatusSocketEvents.send("sc_mute_status",
                new JSONObject().put("from", me(context)).put("to", status.getUserId()).put("status", mute ? "1" : "0"));
    }

    /**
     * sc_mute_status answered to the sender: stores the mute it confirms.
     */
    public static void afterMuteResponse(ReceviceMessageEvent event, Context context) {
        try {
            JSONObject object = payload(event);
            // Only the echo of this user's own request is applied: "1" mutes the user in to, and
            // any other value unmutes them.
            if (object.getString("from").equals(me(context))) {
                CoreController.getStatusDB(context).setMuted(object.getString("to"), object.getString("status").equals("1"));
            }
        } catch (JSONException e) {
            MyLog.e(TAG, "afterMuteResponse: ", e);
        }
    }

    /**
     * sc_media_status_ack answered to its sender (see StatusSocketEvents.sendAckToServer): a
     * status this user acknowledged as viewed ("3") is stored as viewed.
     */
    public static void statusAckResult(Context context, ReceviceMessageEvent event, String currentUserId) throws JSONException {
        JSONObject object = payload(event);
        // Both conditions must hold: acks sent by other users, or acks with status "2" (received),
        // leave the database unchanged.
        if (object.getString("from").equals(currentUserId) && object.getString("status").equals("3")) {
            CoreController.getStatusDB(context).setViewed(object.getString("doc_id"));
        }
    }

    /**
     * sc_media_message_status_update, the same ack sent on to the status's owner: stores how far
     * others have seen the owner's status.
     */
    public static void statusAckByOthers(Context context, ReceviceMessageEvent event, String currentUserId) {
        try {
            JSONObject object = payload(event);
            // Applied only when this user is the owner named in to; the status string is stored
            // exactly as received.
            if (object.getString("to").equals(currentUserId)) {
                CoreController.getStatusDB(context).setAck(object.getString("doc_id"), object.getString("status"));
            }
        } catch (JSONException e) {
            MyLog.e(TAG, "statusAckByOthers: ", e);
        }
    }

    /**
     * sc_remove_media_status {from, doc_id}: the owner removed the status.
     */
    public static void afterStatusDelete(ReceviceMessageEvent event, Context context) {
        try {
            // Deletes by doc_id whatever the from field says; a missing doc_id is logged and
            // nothing is deleted.
            CoreController.getStatusDB(context).deleteStatus(payload(event).getString("doc_id"));
        } catch (JSONException e) {
            MyLog.e(TAG, "afterStatusDelete: ", e);
        }
    }

    /**
     * sc_get_media_status {from, result: [status]}: the user's own live statuses, kept as sent.
     */
    public static void afterFetchAllResponse(ReceviceMessageEvent event, Context context) {
        try {
            // A missing result array throws before any insert, and fetch-all is then not marked as
            // completed.
            JSONArray result = payload(event).getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                StatusModel status = getPojoFromJson(result.getJSONObject(i));
                // Marked as uploaded because these statuses came from the server.
                status.setUploaded(true);
                // Entries are inserted one at a time. If a later entry fails to parse, the earlier
                // ones stay stored and the completed flag is left unset.
                CoreController.getStatusDB(context).insertNewStatus(Collections.singletonList(status), me(context));
            }
            // Reached only after every entry has been stored.
            SharedPrefUtil.setFetchAllCompleted(true);
        } catch (JSONException e) {
            MyLog.e(TAG, "afterFetchAllResponse: ", e);
        }
    }
}
