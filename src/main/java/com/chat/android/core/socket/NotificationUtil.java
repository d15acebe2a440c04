/*
 * Builds and shows the single chat notification each time a message arrives. Lines pile up in a
 * static list across calls, so the inbox style lists every message since the last
 * clearNotificationData. The title, the text and both PendingIntents follow only the newest
 * message.
 */
package com.chat.android.core.socket;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.chat.android.NotificationReceiver;
import com.chat.android.app.utils.Getcontactname;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows incoming chat messages as one notification (id 1) with an inline reply. Both the reply and
 * a tap go to NotificationReceiver with the last message's JSON in the "data" extra.
 */
public class NotificationUtil {

    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "chat_messages";
    public static NotificationCompat.Builder builder;
    /**
     * Static and shared by all calls, the list only grows until clearNotificationData empties it.
     */
    private static final List<String> lines = new ArrayList<>();

    public static void showNotification(Context context, JSONObject message) {
        String name = new Getcontactname(context).getSendername(message.optString("ContactMsisdn"));
        String text = message.optString("payload");
        // For example, after two messages the list holds two lines, each made of the sender name,
        // a colon and the text.
        lines.add(name + ": " + text);
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (String line : lines) {
            style.addLine(line);
        }
        Intent intent = new Intent(context, NotificationReceiver.class).putExtra("data", message.toString());
        // FLAG_MUTABLE lets the system add the typed reply to the broadcast intent.
        // FLAG_UPDATE_CURRENT swaps in the newest message's data extra.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        RemoteInput remoteInput = new RemoteInput.Builder("NotificationReply").setLabel("Reply").build();
        NotificationCompat.Action reply = new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_send,
                "Reply", PendingIntent.getBroadcast(context, 0, intent, flags)).addRemoteInput(remoteInput).build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so doing this
            // on every message keeps a single channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chats", NotificationManager.IMPORTANCE_HIGH));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(name)
                .setContentText(text)
                .setStyle(style)
                .setContentIntent(PendingIntent.getBroadcast(context, 1, intent, flags))
                .addAction(reply)
                .setAutoCancel(true);
        // The id is the same every time, so each call replaces the notification on screen instead
        // of adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Forgets the messages gathered into the notification.
     */
    public static void clearNotificationData() {
        lines.clear();
    }
}
