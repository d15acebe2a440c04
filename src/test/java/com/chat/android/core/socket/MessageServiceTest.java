/*
 * Runs the messaging service against the test chat server seeded with one user, u2, and a device
 * contacts provider. setUp logs in u1, installs the provider and records the RefreshCompleted
 * extra of every contact refresh broadcast in refreshes. Tests can then count refreshes and check
 * how each ended. The sync test lets the service connect, runs the ContactsSync service it starts
 * and reads the contact row that the server's reply wrote. The other two tests drive the contact
 * observer and the favorites response directly.
 */
package com.chat.android.core.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chat.android.StartApp;
import com.chat.android.Waits;
import com.chat.android.app.utils.UserInfoSession;
import com.chat.android.core.CoreController;
import com.chat.android.core.model.ReceviceMessageEvent;
import com.chat.android.core.service.ContactsSync;
import com.chat.android.core.service.UpdateContactResponse;

import chatserver.ChatServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    /**
     * The server's user list as a JSON array holding u2: number, status, security code and privacy
     * settings whose contact list names u1.
     */
    private static final String USERS = "[{\"_id\":\"u2\",\"msisdn\":\"+15550000002\",\"CountryCode\":\"+1\","
            + "\"Status\":\"SGVsbG8=\",\"ProfilePic\":\"\",\"security_code\":\"k2\",\"privacy\":{\"last_seen\":\"MyContacts\","
            + "\"profile_photo\":\"nobody\",\"status\":\"everyone\",\"profile_photo_status\":\"1\",\"contactUserList\":[\"u1\"]}}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> refreshes = new ArrayList<>();
    private ChatServer server;
    /**
     * Kept in a field so tearDown can destroy the service even when a wait fails.
     */
    private ServiceController<MessageService> service;

    @Before
    public void setUp() throws Exception {
        server = ChatServer.reset(USERS);
        Waits.logIn("u1");
        // the device's contacts, as the start has them: u2's number and one nobody uses
        Robolectric.setupContentProvider(StartApp.DeviceContacts.class, "com.android.contacts");
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                refreshes.add(intent.getBooleanExtra("RefreshCompleted", false));
            }
        }, new IntentFilter("com.nowletschat.android.contact_refresh"));
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    private String contact(String column) {
        SQLiteDatabase db = CoreController.getContactSqliteDBintstance(app).getReadableDatabase();
        // Returns the first value of the named column for u2, or null when the contact table has
        // no u2 row.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM contact WHERE id='u2'", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void runContactsSync() {
        // Takes the next started service, which must be ContactsSync, and runs it through create,
        // one start command and destroy with the same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ContactsSync.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ContactsSync.class, started).create().startCommand(0, 1).destroy();
    }

    @Test
    public void contactsSyncThroughServerWritesContactAndAsksConvIdsOnce() throws Exception {
        service = Robolectric.buildService(MessageService.class).create();
        Waits.until("connected", () -> server.isConnected("u1"));
        Waits.until("sync started", () -> shadowOf(app).peekNextStartedService() != null);
        runContactsSync();
        // One sync must bring exactly one refresh broadcast, and by then the server must have
        // received exactly two getMobileConvId requests.
        Waits.until("contact written", () -> refreshes.size() == 1 && server.count("getMobileConvId") == 2);
        assertEquals("Bela", contact("name"));
        assertEquals("Hello", contact("status"));
        // Privacy settings are stored as codes: last seen MyContacts gives 1, profile photo nobody
        // gives 2, status everyone gives 0, and a contact list that contains u1 gives
        // myContactStatus 1.
        assertEquals("1", contact("lastSeenVisibility"));
        assertEquals("2", contact("profilePicVisibility"));
        assertEquals("0", contact("profileStatusVisibility"));
        assertEquals("1", contact("myContactStatus"));
        assertEquals("k2", contact("securityToken"));
        assertTrue(refreshes.get(0));
        UserInfoSession rooms = new UserInfoSession(app);
        // Both the normal and the secret conversation id for u1 and u2 must be stored before the
        // second sync starts.
        Waits.until("conv ids stored", () -> !rooms.getChatConvId("u1-u2").isEmpty()
                && !rooms.getChatConvId("u1-u2-secret").isEmpty());

        // A second, explicit sync must broadcast another refresh without asking for conversation
        // ids again and without adding a second contact entry.
        app.startService(new Intent(app, ContactsSync.class));
        runContactsSync();
        Waits.until("second refresh", () -> refreshes.size() == 2);
        assertEquals(2, server.count("getMobileConvId"));
        assertEquals(1, UpdateContactResponse.contactEntries.size());
    }

    @Test
    public void deviceContactChangeStartsSync() {
        // Registering the observer and notifying a change on the contacts URI must be enough for
        // the app to start ContactsSync.
        CoreController.registerContactObserver();
        app.getContentResolver().notifyChange(android.provider.ContactsContract.Contacts.CONTENT_URI, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ContactsSync.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void favoriteMissingRequiredKeyWritesNothing() throws Exception {
        // Drops the array brackets to get u2 as one object, then adds the phone fields; the entry
        // still lacks a key the favorites handler needs, so no contact and no refresh may result.
        JSONObject user = new JSONObject(USERS.substring(1, USERS.length() - 1));
        user.put("contactPhno", "1").put("PhNumber", "1");
        UpdateContactResponse.getInstance().updateContact(new ReceviceMessageEvent("GetFavorite",
                new Object[]{new JSONObject().put("Favorites", new org.json.JSONArray().put(user))}), app);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, CoreController.getContactSqliteDBintstance(app).getContactsCount());
        assertTrue(refreshes.isEmpty());
    }
}
