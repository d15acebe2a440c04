/*
 * Handles taps and inline replies on chat notifications. When the broadcast carries reply input,
 * it turns the reply text and the intent's data JSON into an outgoing text message. That message
 * is posted on EventBus and written to the message database; then notifications and badges are
 * cleared and chat-page extras are filled. Without reply input it clears notifications and opens
 * the home screen. groupInfoSession and getcontactname are created in onReceive before
 * sendTextMessage, which depends on both.
 */
package com.chat.android;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.RemoteInput;

import com.chat.android.app.activity.ChatPageActivity;
import com.chat.android.app.activity.NewHomeScreenActivty;
import com.chat.android.app.utils.Getcontactname;
import com.chat.android.app.utils.GroupInfoSession;
import com.chat.android.app.utils.MyLog;
import com.chat.android.core.CoreController;
import com.chat.android.core.ShortcutBadgeManager;
import com.chat.android.core.database.ContactDB_Sqlite;
import com.chat.android.core.database.MessageDbController;
import com.chat.android.core.message.MessageFactory;
import com.chat.android.core.message.TextMessage;
import com.chat.android.core.model.GroupInfoPojo;
import com.chat.android.core.model.MessageItemChat;
import com.chat.android.core.model.SendMessageEvent;
import com.chat.android.core.socket.NotificationUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationReceiver.class.getSimpleName();
    private boolean enableGroupChat;
    public Getcontactname getcontactname;
    private GroupInfoSession  groupInfoSession;
    public boolean hasGroupInfo;
    public MessageDbController db;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns null when the intent has no inline-reply results, which selects the home-screen
        // branch below.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            // If the key NotificationReply is absent, input is null and String.valueOf turns it
            // into the text "null" that gets sent.
            CharSequence input = remoteInput.getCharSequence("NotificationReply");
            Toast.makeText(context, "You NOTIFICATION_REPLY " + input, Toast.LENGTH_LONG).show();
        String mData = intent.getStringExtra("data");
            try {
                // Malformed data raises JSONException, which skips the entire reply handling after
                // the toast.
                JSONObject jsonObject = new JSONObject(mData);
                Log.e(TAG,"mData"+mData);
                Log.e(TAG,"jsonObject"+jsonObject);
                // Both helpers must exist before sendTextMessage runs, because it uses them
                // without creating them.
                groupInfoSession = new GroupInfoSession(context);
                getcontactname = new Getcontactname(context);
                sendTextMessage(String.valueOf(input),mData,jsonObject,context);
                clearnotify(context);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NotificationUtil.NOTIFICATION_ID, NotificationUtil.builder.build());


                notificationManager.cancel(NotificationUtil.NOTIFICATION_ID);
                // The value under "to" becomes the chat page's document id, while ContactMsisdn is
                // resolved into the display name.
                String receiverDocumentId = jsonObject.optString("to");
                String contactMsisdn = jsonObject.optString("ContactMsisdn");
                String UserName = getcontactname.getSendername(contactMsisdn);

                // With keyintentmore equal to 100, the extras go on a fresh ChatPageActivity
                // intent. With any other value, or with the extra missing (default -1), they go on
                // the received intent itself.
                if (intent.getIntExtra("keyintentmore",-1)==100) {
                    Intent chatPageIntent = new Intent(context, ChatPageActivity.class);
                    SetChatPageIntent(chatPageIntent, receiverDocumentId,UserName);
                }else {
                    SetChatPageIntent(intent, receiverDocumentId,UserName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            clearnotify(context);
            // NEW_TASK is required because a receiver's context is not an activity.
            context.startActivity(new Intent(context, NewHomeScreenActivty.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
        /**
         * Sets receiver uid, name and image to empty strings and type to 0. Sets backfrom to true
         * and fills in the document id and user name taken from the notification.
         */
        private static void SetChatPageIntent(Intent intent, String receiverDocumentId, String UserName) {
            intent.putExtra("receiverUid", "");
            intent.putExtra("receiverName", "");
            intent.putExtra("documentId", receiverDocumentId);
            intent.putExtra("Image", "");
            intent.putExtra("type",0);
            intent.putExtra("backfrom",true);
            intent.putExtra("Username",UserName);

        }

        /**
         * Clears stored notification data and cancels every notification this app has posted.
         * Badge counts are reset through both the badge manager and ShortcutBadger.
         */
        public void clearnotify(Context context){
            NotificationUtil.clearNotificationData();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            /*to clear the badges count in notification icons*/
            ShortcutBadgeManager mShortcutBadgeManager = new ShortcutBadgeManager(context);
            mShortcutBadgeManager.clearBadgeCount();
            // ShortcutBadger can throw on launchers without badge support. The exception is logged
            // so that clearing still finishes.
            try {
                ShortcutBadger.applyCount(context, 0);
            } catch (Exception e) {
                MyLog.e(TAG, "", e);
            }
        }

    /**
     * Builds and dispatches the reply. If the database knows doc_id as a group, the reply goes out
     * as a group event; otherwise it goes as an sc_message event with block status applied. Each
     * path posts the event before writing the item to the database.
     */
    private void sendTextMessage( String message, String mData, JSONObject jsonObject,Context context) {

        /*check user was loggedout*/
        if (!mData.equalsIgnoreCase("")) {
            // Reached only for non-empty data, so an empty data string sends nothing at all.
            SendMessageEvent messageEvent = new SendMessageEvent();
            // The text type must yield a TextMessage, or the cast throws ClassCastException.
            TextMessage textMessage = (TextMessage) MessageFactory.getMessage(MessageFactory.text, context);
            String docId = jsonObject.optString("doc_id");
            hasGroupInfo = groupInfoSession.hasGroupInfo(docId);
            db = CoreController.getDBInstance(context);
            // Whether this is a group is decided from the database by doc_id, not from any JSON
            // field.
            boolean isGroupChat = db.isGroupId(docId);
            Log.e(TAG, "isGroupChat" + isGroupChat);
            // chatType is passed on to updateChatMessage as either group or single.
            String chatType = isGroupChat ? "group" : "single";

            String senderMsisdn = jsonObject.optString("from");

            ContactDB_Sqlite contactDB_sqlite = CoreController.getContactSqliteDBintstance(context);

            String contactMsisdn =jsonObject.optString("ContactMsisdn");
            String UserName = getcontactname.getSendername(contactMsisdn);
            Log.e("contactDB_sqlite","contactDB_sqlite"+UserName);



            if (isGroupChat) {
                messageEvent.setEventName("group");
                // The group payload gets groupType 9 and the resolved user name. If either put
                // fails, the error is printed and the event is still posted.
                JSONObject messageObject = (JSONObject) textMessage.getGroupMessageObject(senderMsisdn, message, UserName);

                try {
                    messageObject.put("groupType", "9");
                    messageObject.put("userName", UserName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageEvent.setMessageObject(messageObject);
                EventBus.getDefault().post(messageEvent);
                // The resolved contact name also serves as the group name on the stored item.
                MessageItemChat groupItem = textMessage.createMessageItem(true, message, "0", senderMsisdn, UserName);
                groupItem.setGroupName(UserName);
                db.updateChatMessage(groupItem, chatType);
            } else {

                JSONObject messageObject = (JSONObject) textMessage.getMessageObject(senderMsisdn, message, false);


                messageEvent.setEventName("sc_message");
                MessageItemChat messageItem = textMessage.createMessageItem(true, message, "0", senderMsisdn, UserName);
                String blockedMineStatus = contactDB_sqlite.getBlockedMineStatus(senderMsisdn, false);
                // Only the exact string "1" marks the item as blocked. Any other status leaves it
                // unblocked.
                if (blockedMineStatus.equals("1")) {
                    messageItem.setisBlocked(true);
                }

                messageEvent.setMessageObject(messageObject);
                GroupInfoPojo groupInfo = groupInfoSession.getGroupInfo(docId);
                // enableGroupChat is a field, so it keeps its earlier value when no group info
                // exists for docId.
                if (groupInfo != null) {
                    enableGroupChat = groupInfo.isLiveGroup();
                }

                if (isGroupChat) {
                    if (enableGroupChat) {
                        messageItem.setGroupName(UserName);
                        db.updateChatMessage(messageItem, chatType);
                        EventBus.getDefault().post(messageEvent);
                    } else
                        Toast.makeText(context, "You are not a member in this group", Toast.LENGTH_SHORT).show();

                } else {
                    // One-to-one replies take their sender number from ContactMsisdn rather than
                    // from the "from" value used to build the payload.
                    messageItem.setSenderMsisdn(contactMsisdn);
                    messageItem.setSenderName(UserName);
                    Log.e(TAG, "MessageItemChat" + messageItem.toString());
                    EventBus.getDefault().post(messageEvent);
                    CoreController.getDBInstance(context).updateChatMessage(messageItem, chatType);
                }
            }
        }
    }
    /**
     * Cancels only the notification with the given ID, unlike clearnotify, which cancels them all.
     */
    public void cancelNotification(Context context, int notificationId) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }
}
