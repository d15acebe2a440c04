/*
 * Owns the socket.io link to the chat server for as long as the service lives. onCreate registers
 * on EventBus, opens the socket with the user id as uid, and sets up two listeners. On connect,
 * ContactsSync is started when the contact DB is empty. Every incoming event with a JSON payload
 * is reposted on EventBus. Posted SendMessageEvents are emitted on the socket, and a few server
 * answers are handled here on the main thread. onDestroy undoes all of this, including the OkHttp
 * threads and connections.
 */
package com.chat.android.core.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.chat.android.app.utils.AppUtils;
import com.chat.android.app.utils.MyLog;
import com.chat.android.app.utils.UserInfoSession;
import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;
import com.chat.android.core.model.ReceviceMessageEvent;
import com.chat.android.core.model.SendMessageEvent;
import com.chat.android.core.service.Constants;
import com.chat.android.core.service.ContactsSync;
import com.chat.android.core.service.UpdateContactResponse;
import com.chat.android.status.controller.StatusSocketEvents;

import java.net.URISyntaxException;
import java.util.Arrays;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the socket.io connection to the chat server: every SendMessageEvent posted on EventBus is
 * emitted, and every server event comes back on EventBus as a ReceviceMessageEvent.
 */
public class MessageService extends Service implements EventCallBack {

    private static final String TAG = "MessageService";
    private static boolean started = false;
    private Socket socket;
    private OkHttpClient httpClient;

    public static boolean isStarted() {
        return started;
    }

    /**
     * Asks the server for the statuses posted while this user was away.
     */
    public static void getStatusHistory(String userId) {
        try {
            StatusSocketEvents.send("sc_get_offline_status", new JSONObject().put("from", userId));
        } catch (JSONException e) {
            MyLog.e(TAG, "getStatusHistory: ", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        started = true;
        // The service registers before the socket exists, so SendMessageEvents that arrive until
        // then meet a null socket and are dropped.
        EventBus.getDefault().register(this);
        final SocketResponseHandler responseHandler = new SocketResponseHandler(this) {
            @Override
            public void execute(String eventName, JSONObject responseJSONObject) {
                EventBus.getDefault().post(new ReceviceMessageEvent(eventName, new Object[]{responseJSONObject}));
            }
        };
        IO.Options options = new IO.Options();
        options.query = "uid=" + SessionManager.getInstance(this).getCurrentUserID();
        // forceNew gives this service its own Manager instead of a cached one shared by URL.
        options.forceNew = true;
        httpClient = new OkHttpClient();
        options.callFactory = httpClient;
        // One OkHttpClient carries both polling and WebSocket traffic, so onDestroy has only one
        // dispatcher and one pool to shut down.
        options.webSocketFactory = httpClient;
        try {
            socket = IO.socket(Constants.SOCKET_URL_, options);
        } catch (URISyntaxException e) {
            MyLog.e(TAG, "onCreate: ", e);
            // On a URISyntaxException socket stays null. The service stays running and registered,
            // but every send is dropped.
            return;
        }
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // This fires on every connect, reconnects included. The check skips the sync once
                // contacts exist, and does not start a second ContactsSync while one is running.
                if (CoreController.getContactSqliteDBintstance(MessageService.this).getContactsCount() == 0 && !ContactsSync.isStarted) {
                    AppUtils.startService(MessageService.this, ContactsSync.class);
                }
            }
        });
        // Incoming events arrive as (name, payload...); each JSON payload goes to the handler.
        socket.onAnyIncoming(new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // Events whose first payload is not a JSONObject, such as an array or no
                    // payload at all, are skipped.
                    if (args.length > 1 && args[1] instanceof JSONObject) {
                        responseHandler.handleJSONObjectResponse((String) args[0], (JSONObject) args[1]);
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "incoming " + Arrays.toString(args), e);
                }
            }
        });
        socket.connect();
    }

    @Subscribe
    @Override
    public void onMessageEvent(SendMessageEvent event) {
        if (socket != null) {
            socket.emit(event.getEventName(), event.getMessageObject());
        }
    }

    /**
     * The server's answers that this service itself handles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReceviceMessageEvent event) {
        // Assumes a JSONObject at index 0, which is how this service's handler posts every event.
        JSONObject object = (JSONObject) event.getObjectsArray()[0];
        switch (event.getEventName()) {
            case "GetFavorite":
                UpdateContactResponse.getInstance().updateContact(event, this);
                break;
            case "getMobileConvId":
                // optString gives an empty string for a missing key. For example, from u1, to u2
                // and secret_type yes give u1-u2-secret.
                String roomId = object.optString("from") + "-" + object.optString("to");
                if (object.optString("secret_type").equals("yes")) {
                    roomId += "-secret";
                }
                new UserInfoSession(this).updateChatConvId(roomId, object.optString("convId"));
                break;
            case "sc_message":
                // Only messages addressed to this user raise a notification; those whose to is
                // another id are ignored.
                if (object.optString("to").equals(SessionManager.getInstance(this).getCurrentUserID())) {
                    NotificationUtil.showNotification(this, object);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        started = false;
        EventBus.getDefault().unregister(this);
        if (socket != null) {
            socket.disconnect();
            // disconnect ends the connection, and off removes every listener added in onCreate.
            socket.off();
        }
        // Stops the OkHttp threads and closes the idle pooled connections the socket left behind.
        httpClient.dispatcher().executorService().shutdown();
        httpClient.connectionPool().evictAll();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
