/*
 * Builds status request payloads and hands each to send. send wraps the event name and JSON in a
 * SendMessageEvent and posts it on the default EventBus, and whatever subscriber is registered
 * does the emit. The from field always comes from SessionManager's current user, so a session must
 * exist before these methods are called. A JSONException is only logged, and in that case nothing
 * is posted.
 */
package com.chat.android.status.controller;

import android.content.Context;

import com.chat.android.app.utils.MyLog;
import com.chat.android.core.SessionManager;
import com.chat.android.core.model.SendMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status events sent to the chat server.
 */
public class StatusSocketEvents {

    private static final String TAG = "StatusSocketEvents";

    /**
     * Posts the event for MessageService to emit.
     */
    public static void send(String eventName, JSONObject object) {
        SendMessageEvent event = new SendMessageEvent();
        event.setEventName(eventName);
        event.setMessageObject(object);
        // Delivery goes to the subscribers registered at the moment of posting; if none is
        // registered, nothing is emitted.
        EventBus.getDefault().post(event);
    }

    /**
     * sc_media_status_ack {from, to (the owner), doc_id, id, status}: "2" received, "3" viewed.
     */
    public static void sendAckToServer(Context context, String toUserId, String docId, String statusId, String status) {
        try {
            // Every put runs before send is called, so a JSONException from any one of them skips
            // the send entirely.
            send("sc_media_status_ack", new JSONObject().put("from", SessionManager.getInstance(context).getCurrentUserID())
                    .put("to", toUserId).put("doc_id", docId).put("id", statusId).put("status", status));
        } catch (JSONException e) {
            MyLog.e(TAG, "sendAckToServer: ", e);
        }
    }

    /**
     * sc_get_media_status {from}: asks for the user's own live statuses.
     */
    public static void fetchAllStatus(Context context) {
        try {
            send("sc_get_media_status", new JSONObject().put("from", SessionManager.getInstance(context).getCurrentUserID()));
        } catch (JSONException e) {
            MyLog.e(TAG, "fetchAllStatus: ", e);
        }
    }
}
