/*
 * Both tests share run. run builds the loader activity, then loops, answering permission requests
 * and starting queued services, until some other activity is started. It then builds that
 * activity, pumps services and the main looper, captures the screen and dumps the contact table.
 * Before each test, the server is reset from users.json and a contacts provider is registered.
 * Started services are kept in running and destroyed after each test. The logged-in test writes
 * session preferences and opens its own socket before calling run, so the app starts already past
 * login.
 */
package com.chat.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.chat.android.app.activity.IntialLoaderActivityScimbo;
import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;
import com.chat.android.core.service.Constants;

import chatserver.ChatServer;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part under Robolectric. It launches the loader as the launcher does,
 * answers the permission dialogs as the user would, lets the main looper run, and prints and saves
 * (target/screen-*.png) each screen reached; once for a new user, once for a logged-in one. It runs
 * the services the app starts, against the chat server stand-in (stubs/server) with the users of
 * stubs/server/users.json, a device whose contact book holds two numbers, and, for the logged-in
 * user, a second phone whose user has posted a status.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the services that runStartedServices kept alive; stopServices destroys them after each
     * test.
     */
    private final List<ServiceController<? extends Service>> running = new ArrayList<>();

    /** The device's contact book. */
    public static class DeviceContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and order, so every contacts query gets the same
         * two-row cursor with only number and display-name columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{"+1 555 000 0002", "Bela"});
            cursor.addRow(new Object[]{"+1 555 123 4567", "Dentist"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so both tests start from the same server users.
        ChatServer.reset(new String(Files.readAllBytes(Paths.get("stubs/server/users.json"))));
        // Registered under the contacts authority, so the app's queries to the contacts provider
        // reach DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
    }

    @Test
    public void newUser() throws Exception {
        run("new-user");
    }

    @Test
    public void loggedInUser() throws Exception {
        // Uses commit rather than apply, so the preferences are written synchronously before the
        // loader reads them.
        app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SessionManager.KEY_LOGIN, true).putBoolean(SessionManager.KEY_NUMBER_VERIFIED, true)
                .putBoolean(SessionManager.KEY_PROFILE_UPDATED, true).putString(SessionManager.KEY_USER_ID, "u1")
                .putString(SessionManager.KEY_USER_NAME, "Asha").commit();
        // the other phone's part: Bela (u2) has posted a text status
        IO.Options options = new IO.Options();
        options.query = "uid=u2";
        // A separate client connected with uid=u2 in its query string, independent of the app's
        // own connection.
        Socket otherPhone = IO.socket(Constants.SOCKET_URL_, options).connect();
        // Emitted before run starts the app. The fields are the ones getPojoFromJson reads, giving
        // doc_id u2-1.
        otherPhone.emit("sc_media_status", new JSONObject().put("id", "1").put("from", "u2").put("doc_id", "u2-1")
                .put("time_uploaded", System.currentTimeMillis()).put("is_text", true).put("color_code", "#3F51B5")
                .put("caption", "At the beach"));
        System.out.println("logged-in-user: u2's phone posts a status");
        run("logged-in-user");
        otherPhone.close();
    }

    private void run(String who) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, IntialLoaderActivityScimbo.class);
        Activity screen = Robolectric.buildActivity(IntialLoaderActivityScimbo.class, launch).setup().get();
        show(who, screen);
        Intent next = null;
        // At most 10 rounds of 500 ms idle time; the loop ends early once an activity other than a
        // permission request has been started.
        for (int step = 0; step < 10 && next == null; step++) {
            Intent dialog = shadowOf(screen).getNextStartedActivity();
            // Permission requests show up as started activities with ACTION_REQUEST_PERMISSIONS;
            // any other started activity is taken as the next screen.
            if (dialog != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
                next = dialog;
            } else if (dialog != null) {
                // Grants exactly the permissions that were asked for, then replies as the dialog
                // would.
                String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                System.out.println(who + ": allows " + Arrays.toString(asked));
                shadowOf(app).grantPermissions(asked);
                Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]);
                // Hands the reply back to the loader for the intent it started.
                shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, answer);
            }
            // Services started during this round are created and started before the looper runs
            // again, so their effects can feed the next round.
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // When the loop runs out without a new screen, only the loader is captured.
        if (next != null) {
            Activity nextScreen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Twenty rounds, each idling the looper 100 ms and sleeping 100 ms of real time, so
            // work on other threads, such as socket replies, can arrive.
            for (int step = 0; step < 20; step++) {
                runStartedServices();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            show(who, nextScreen);
        }
        // Prints every row of the app's contact table, whether or not a second screen appeared.
        try (Cursor rows = CoreController.getContactSqliteDBintstance(app).getReadableDatabase()
                .rawQuery("SELECT id, name, msisdn, status, lastSeenVisibility FROM contact", null)) {
            while (rows.moveToNext()) {
                System.out.println(who + ": contact row " + DatabaseUtils.dumpCurrentRowToString(rows).replaceAll("\\s+", " "));
            }
        }
    }

    private void runStartedServices() throws Exception {
        // Drains the queue of started-service intents, including intents queued by services
        // started earlier in this same pass.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            System.out.println("starts " + intent.getComponent().getShortClassName());
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            // A service that called stopSelf while starting is destroyed at once; the rest are
            // kept in running.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
            } else {
                running.add(service);
            }
        }
    }

    @After
    public void stopServices() {
        running.forEach(ServiceController::destroy);
    }

    private void show(String who, Activity screen) throws Exception {
        // Lets pending layout and drawing run before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String name = screen.getClass().getSimpleName();
        View root = screen.getWindow().getDecorView();
        // Falls back to 480 by 800 when the window has not been measured, so createBitmap never
        // gets a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth() > 0 ? root.getWidth() : 480,
                root.getHeight() > 0 ? root.getHeight() : 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example target/screen-new-user-IntialLoaderActivityScimbo.png; FileOutputStream
        // throws if the target directory does not exist.
        String file = "target/screen-" + who + "-" + name + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(who + ": screen " + name + " -> " + file);
    }
}
