/*
 * Exercises the backup service against the test chat server. setUp logs in u1, creates the chat
 * database and registers an account of type com.google with the shadow AccountManager. The backup
 * mail and duration preferences then decide the outcome. Either the service zips the database
 * folder, the server receives the upload report and the service stops itself, or it writes nothing
 * at all.
 */
package com.chat.android.core.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;

import com.chat.android.Waits;
import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;

import chatserver.ChatServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GDBackUpServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The archive path the daily test opens: the drive folder, then the account, the user id and
     * the zip name.
     */
    private final File zip = new File(app.getFilesDir(), "drive/me@example.com/u1/TrueMobile_db.zip");

    @Before
    public void setUp() {
        Waits.logIn("u1");
        // Opening a writable database creates it on disk before any backup runs, so there is
        // something to archive.
        CoreController.getDBInstance(app).getWritableDatabase();
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
    }

    /**
     * Commits synchronously, so a service created right afterwards reads these values.
     */
    private void backUp(String account, String duration) {
        app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.KEY_BACKUP_MAIL, account).putString(SessionManager.KEY_BACKUP_DURATION, duration).commit();
    }

    @Test
    public void dailyBackupUploadsChatDbAndStopsOnServerReply() throws Exception {
        ChatServer server = ChatServer.reset("[]");
        ServiceController<MessageService> messaging = Robolectric.buildService(MessageService.class).create();
        backUp("me@example.com", "Daily");
        try {
            // The server must see u1 connected before the backup service is created, because the
            // upload report arrives at the server as sc_drive_settings from u1.
            Waits.until("connected", () -> server.isConnected("u1"));
            ServiceController<GDBackUpService> backup = Robolectric.buildService(GDBackUpService.class).create();
            assertTrue(GDBackUpService.isServiceStarted);
            // The wait ends once the service has stopped itself, and only then is the archive
            // opened and checked.
            Waits.until("stopped", () -> shadowOf(backup.get()).isStoppedBySelf());
            List<String> entries = new ArrayList<>();
            try (ZipFile archive = new ZipFile(zip)) {
                archive.stream().forEach(entry -> entries.add(entry.getName()));
            }
            // The zip must hold exactly the files of the Chat.cblite2 folder, compared as sorted
            // name lists, and that folder must include chat.db.
            List<String> files = new ArrayList<>(List.of(new File(app.getFilesDir(), "Chat.cblite2").list()));
            Collections.sort(entries);
            Collections.sort(files);
            assertEquals(files, entries);
            assertTrue(entries.contains("chat.db"));
            assertEquals("u1", server.last("sc_drive_settings").get("from"));
            assertEquals("u1/TrueMobile_db.zip", server.last("sc_drive_settings").get("FileName"));
            // Destroying the service must clear the static isServiceStarted flag that creation
            // set.
            backup.destroy();
            assertFalse(GDBackUpService.isServiceStarted);
        } finally {
            messaging.destroy();
        }
    }

    @Test
    public void neverNoOrUnknownAccountUploadsNothing() {
        backUp("me@example.com", "Never");
        // With a Never duration the service is created and destroyed at once, and the looper is
        // idled so posted work runs; the account folder must not appear.
        Robolectric.buildService(GDBackUpService.class).create().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(zip.getParentFile().exists());

        // An empty backup mail with a Daily duration must not create the drive folder at all.
        backUp("", "Daily");
        ServiceController<GDBackUpService> noAccount = Robolectric.buildService(GDBackUpService.class).create();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(new File(app.getFilesDir(), "drive").exists());
        noAccount.destroy();

        // A mail that matches no registered account must make the service stop itself without
        // writing anything.
        backUp("me.typo@example.com", "Daily");
        ServiceController<GDBackUpService> unknown = Robolectric.buildService(GDBackUpService.class).create();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(unknown.get()).isStoppedBySelf());
        assertFalse(new File(app.getFilesDir(), "drive").exists());
        unknown.destroy();
    }
}
