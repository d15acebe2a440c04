/*
 * Builds the outgoing JSON for single, secret and group text messages, and the matching chat row.
 * One timestamp, taken when the TextMessage is made, forms the id of everything it builds, so each
 * new message needs a new instance. The sender is read from SessionManager on every call.
 */
package com.chat.android.core.message;

import android.content.Context;

import com.chat.android.app.utils.MyLog;
import com.chat.android.core.SessionManager;
import com.chat.android.core.model.MessageItemChat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one text message from the current user: the JSON the chat server relays, and the chat row.
 * The message object and the row built by one TextMessage share one message id.
 */
public class TextMessage {

    private static final String TAG = "TextMessage";
    private final SessionManager session;
    private final long timeStamp = System.currentTimeMillis();

    public TextMessage(Context context) {
        session = SessionManager.getInstance(context);
    }

    private String from() {
        return session.getCurrentUserID();
    }

    public Object getMessageObject(String to, String text, boolean isSecretChat) {
        // Secret and normal chats share the from-to doc_id, and only chat_type tells them apart.
        return messageObject(to, from() + "-" + to, text, isSecretChat ? "secret" : "normal");
    }

    public Object getGroupMessageObject(String to, String text, String groupName) {
        JSONObject object = messageObject(to, to, text, "group");
        try {
            object.put("groupName", groupName);
        } catch (JSONException e) {
            MyLog.e(TAG, "getGroupMessageObject: ", e);
        }
        return object;
    }

    private JSONObject messageObject(String to, String docId, String text, String chatType) {
        JSONObject object = new JSONObject();
        try {
            object.put("from", from());
            object.put("to", to);
            object.put("type", MessageFactory.text);
            object.put("payload", text);
            object.put("id", timeStamp);
            object.put("doc_id", docId);
            object.put("toDocId", docId + "-" + timeStamp);
            object.put("chat_type", chatType);
            object.put("ContactMsisdn", session.getPhoneNumberOfCurrentUser());
        } catch (JSONException e) {
            MyLog.e(TAG, "messageObject: ", e);
        }
        return object;
    }

    public MessageItemChat createMessageItem(boolean isSelf, String text, String status, String to, String name) {
        MessageItemChat item = new MessageItemChat();
        item.setDocId(from() + "-" + to);
        // The id is always from-to-timestamp, for example u1-u2-1000, whatever the chat type.
        item.setMessageId(item.getDocId() + "-" + timeStamp);
        item.setIsSelf(isSelf);
        item.setTextMessage(text);
        item.setDeliveryStatus(status);
        item.setReceiverId(to);
        item.setSenderName(name);
        item.setTimeStamp(timeStamp);
        return item;
    }
}
