/*
 * Runs a status exchange between u1 on the home screen and a second socket.io client acting as
 * u2's phone, both connected to the test chat server. The test seeds one status of u1's own and a
 * contact row for u2, then starts the messaging service and the home activity. u2 then posts, is
 * muted, removes a status, and removes another while u1 is offline. names lays out a status list
 * and reads its row titles, so each step waits until a list or the status database shows the
 * expected state.
 */
package com.chat.android.status;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.android.R;
import com.chat.android.Waits;
import com.chat.android.app.activity.NewHomeScreenActivty;
import com.chat.android.core.CoreController;
import com.chat.android.core.database.StatusDB;
import com.chat.android.core.service.Constants;
import com.chat.android.core.socket.MessageService;
import com.chat.android.status.controller.SharedPrefUtil;
import com.chat.android.status.controller.StatusUtil;
import com.chat.android.status.model.StatusModel;

import chatserver.ChatServer;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Status events end to end: the app's user u1 on the home screen, and u2's phone as a second socket client.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusEventsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NewHomeScreenActivty> home;

    /**
     * The document id is the user id, a dash and the status id, so u2 and 3 give u2-3, the id the
     * server messages carry.
     */
    private static StatusModel status(String userId, String id) {
        StatusModel status = new StatusModel();
        status.setUserId(userId);
        status.setId(id);
        status.setDocId(userId + "-" + id);
        status.setTimeUploaded(System.currentTimeMillis());
        status.setImageUrl("");
        return status;
    }

    private List<String> names(int listId) {
        RecyclerView list = home.get().findViewById(listId);
        // Measuring and laying out at 320 by 400 makes the RecyclerView create its rows so they
        // can be read; a list that isn't visible yields an empty result.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.status_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void statusEventsBetweenTwoPhones() throws Exception {
        ChatServer server = ChatServer.reset("[]");
        Waits.logIn("u1");
        StatusDB db = CoreController.getStatusDB(app);
        // u1's own status is stored before the home screen opens, and opening it must send exactly
        // one sc_media_status, carrying doc id u1-1, and one sc_get_media_status.
        db.insertNewStatus(List.of(status("u1", "1")), "u1");
        // u2 gets a contact row with a name, and that name is what the status lists must show.
        CoreController.getContactSqliteDBintstance(app).getWritableDatabase()
                .execSQL("INSERT INTO contact (id, name) VALUES ('u2', 'Bela')");
        ServiceController<MessageService> messaging = Robolectric.buildService(MessageService.class).create();
        Waits.until("u1 connected", () -> server.isConnected("u1"));
        home = Robolectric.buildActivity(NewHomeScreenActivty.class).setup();
        Waits.until("own status sent", () -> server.count("sc_media_status") == 1 && server.count("sc_get_media_status") == 1);
        Waits.until("response clears running", () -> !SharedPrefUtil.isStatusRunning() && SharedPrefUtil.isFetchAllCompleted());
        assertEquals("u1-1", server.last("sc_media_status").get("doc_id"));

        IO.Options options = new IO.Options();
        // The uid query tells the server this client is u2; forceNew gives it a connection of its
        // own, and with reconnection off a dropped connection stays closed.
        options.query = "uid=u2";
        options.forceNew = true;
        options.reconnection = false;
        Socket phoneB = IO.socket(Constants.SOCKET_URL_, options);
        List<String> seenByOthers = new CopyOnWriteArrayList<>();
        phoneB.on("sc_media_message_status_update", args -> seenByOthers.add(((JSONObject) args[0]).optString("doc_id")));
        phoneB.connect();
        try {
            phoneB.emit("sc_media_status", StatusUtil.toJson(status("u2", "3")));
            // u2 must appear in the recent list, and u2's socket must then receive a status update
            // for u2-3.
            Waits.until("B in recent", () -> names(R.id.rv_status_recent).equals(List.of("Bela")));
            Waits.until("B told of the ack", () -> seenByOthers.contains("u2-3"));

            // A long press on the first recent row opens a dialog whose positive button mutes u2;
            // the server must then store the mute as "1" and u2 must move to the muted list.
            home.get().<RecyclerView>findViewById(R.id.rv_status_recent).getChildAt(0).performLongClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Waits.until("mute stored", () -> "1".equals(server.mute("u1", "u2")));
            Waits.until("B muted", () -> names(R.id.rv_status_mute).equals(List.of("Bela")));

            // A removal while u1 is online must delete u2's status locally and empty the muted
            // list.
            phoneB.emit("sc_remove_media_status", new JSONObject().put("from", "u2").put("doc_id", "u2-3"));
            Waits.until("B's status gone", () -> db.getStatusCount("u2") == 0 && names(R.id.rv_status_mute).isEmpty());

            phoneB.emit("sc_media_status", StatusUtil.toJson(status("u2", "4")));
            Waits.until("second status stored", () -> db.getStatusCountByDocId("u2-4") == 1);
            // Destroying the messaging service takes u1 offline, so the second removal reaches
            // only the server; the count of 2 covers both removals.
            messaging.destroy();
            Waits.until("u1 away", () -> !server.isConnected("u1"));
            phoneB.emit("sc_remove_media_status", new JSONObject().put("from", "u2").put("doc_id", "u2-4"));
            Waits.until("removal at server", () -> server.count("sc_remove_media_status") == 2);

            // A new messaging service and a pause and resume of the home screen must pick up the
            // missed removal and delete u2-4 locally.
            messaging = Robolectric.buildService(MessageService.class).create();
            home.pause().resume();
            Waits.until("removed on return", () -> db.getStatusCountByDocId("u2-4") == 0);
        } finally {
            // Closes u2's socket and tears down the activity and the service even when a wait
            // fails.
            phoneB.close();
            home.pause().stop().destroy();
            messaging.destroy();
        }
    }
}
