/*
 * Exercises NotificationReceiver both end to end and rule by rule. The first test runs
 * MessageService against ChatServer and lets the server push a message. It then takes the reply
 * action from the shown notification, fires it, and checks the server, the chat table and that the
 * notification is gone. The second test calls the receiver directly with hand-made intents to
 * check blocked senders, group replies, unparseable data and a missing reply. Outgoing requests
 * are caught by subscribing this test to SendMessageEvent on the EventBus, so they can be
 * inspected without a server.
 */
package com.chat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.RemoteInput;

import com.chat.android.app.activity.NewHomeScreenActivty;
import com.chat.android.core.CoreController;
import com.chat.android.core.model.MessageItemChat;
import com.chat.android.core.model.SendMessageEvent;
import com.chat.android.core.socket.MessageService;
import com.chat.android.core.socket.NotificationUtil;

import chatserver.ChatServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onSend with every SendMessageEvent posted while this instance is registered.
     */
    private final List<SendMessageEvent> sent = new ArrayList<>();

    @Subscribe
    public void onSend(SendMessageEvent event) {
        sent.add(event);
    }

    @Before
    public void setUp() {
        Waits.logIn("u1");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // EventBus.getDefault is process-wide; without unregistering, this instance would keep
        // collecting events during later tests.
        EventBus.getDefault().unregister(this);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds an intent the way the notification action does: data holds the original message JSON,
     * and the typed text is added as RemoteInput results under NotificationReply.
     */
    private Intent reply(String data, String text) {
        Intent intent = new Intent(app, NotificationReceiver.class).putExtra("data", data);
        Bundle results = new Bundle();
        results.putCharSequence("NotificationReply", text);
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("NotificationReply").build()}, intent, results);
        return intent;
    }

    /**
     * Reads the given columns of the first chat row and fails the test if the table is empty; the
     * caller closes the cursor.
     */
    private Cursor row(String column) {
        Cursor cursor = CoreController.getDBInstance(app).getReadableDatabase().rawQuery("SELECT " + column + " FROM chat", null);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    @Test
    public void replyFromNotificationGoesToSenderAndIsStored() throws Exception {
        // A fresh server with an empty user list for this test.
        ChatServer server = ChatServer.reset("[]");
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        try {
            // The server push is sent only after u1's socket has connected.
            Waits.until("connected", () -> server.isConnected("u1"));
            server.sendTo("u1", "sc_message", Map.of("from", "u2", "to", "u1", "payload", "hello",
                    "doc_id", "u2-u1", "ContactMsisdn", "+15550000002"));
            Waits.until("notification", () -> shadowOf(notifications()).size() == 1);
            // The test expects the single notification under id 1, with the reply as its first
            // action.
            Notification shown = shadowOf(notifications()).getNotification(1);
            Notification.Action action = shown.actions[0];
            assertEquals("NotificationReply", action.getRemoteInputs()[0].getResultKey());

            // Takes the intent saved inside the action's PendingIntent and adds the typed reply to
            // it, so the receiver gets the same extras the notification built.
            Intent intent = shadowOf(action.actionIntent).getSavedIntent();
            Bundle results = new Bundle();
            results.putCharSequence("NotificationReply", "hi");
            RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("NotificationReply").build()}, intent, results);
            // Called directly rather than broadcast, so it runs synchronously on this thread.
            new NotificationReceiver().onReceive(app, intent);

            // Waits until the server has received exactly one sc_message, which is the reply.
            Waits.until("reply at server", () -> server.count("sc_message") == 1);
            assertEquals("hi", server.last("sc_message").get("payload"));
            // The reply goes back to the original sender, u2.
            assertEquals("u2", server.last("sc_message").get("to"));
            try (Cursor row = row("message, receiverId, chatType, isBlocked")) {
                assertEquals("hi", row.getString(0));
                assertEquals("u2", row.getString(1));
                assertEquals("single", row.getString(2));
                // Stored with isBlocked 0 here, in contrast with the blockedMine case below.
                assertEquals(0, row.getInt(3));
            }
            // Sending the reply clears the notification.
            assertEquals(0, shadowOf(notifications()).size());
        } finally {
            // In a finally block, so the service is torn down even when an assertion fails.
            service.onDestroy();
        }
    }

    @Test
    public void replyRules() throws Exception {
        NotificationUtil.showNotification(app, new JSONObject().put("payload", "earlier"));
        // Contact u3 is inserted with blockedMine '1', and the reply to u3 is then expected to be
        // stored with isBlocked 1.
        CoreController.getContactSqliteDBintstance(app).getWritableDatabase()
                .execSQL("INSERT INTO contact (id, blockedMine) VALUES ('u3', '1')");
        new NotificationReceiver().onReceive(app, reply("{\"from\":\"u3\",\"to\":\"u1\",\"doc_id\":\"u3-u1\"}", "hey"));
        try (Cursor row = row("isBlocked")) {
            assertEquals(1, row.getInt(0));
        }

        MessageItemChat group = new MessageItemChat();
        group.setMessageId("g1-1");
        group.setDocId("g1");
        // A stored message with doc id g1 under the group chat type is what the receiver is
        // expected to use to treat g1 as a group.
        CoreController.getDBInstance(app).updateChatMessage(group, "group");
        // Cleared so that sent.get(0) is the group reply and not an earlier event.
        sent.clear();
        new NotificationReceiver().onReceive(app, reply("{\"from\":\"g1\",\"to\":\"u1\",\"doc_id\":\"g1\"}", "all"));
        assertEquals("group", sent.get(0).getEventName());
        JSONObject object = (JSONObject) sent.get(0).getMessageObject();
        assertNotNull(object);
        assertEquals("9", object.getString("groupType"));
        assertEquals("all", object.getString("payload"));
        try (Cursor row = CoreController.getDBInstance(app).getReadableDatabase()
                .rawQuery("SELECT chatType, receiverId FROM chat WHERE message = 'all'", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("group", row.getString(0));
            assertEquals("g1", row.getString(1));
        }

        sent.clear();
        // Unparseable data must post nothing.
        new NotificationReceiver().onReceive(app, reply("not json", "x"));
        assertTrue(sent.isEmpty());

        // With data but no RemoteInput text, the receiver is expected to open NewHomeScreenActivty
        // instead of replying.
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class).putExtra("data", "{}"));
        assertEquals(NewHomeScreenActivty.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
