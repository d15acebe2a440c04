/*
 * Tests chat file downloads against a local HTTP server on the port taken from the
 * chat.file.server.url property. setUp creates that server only while the static fileServer is
 * still null, so later tests reuse it. It then logs in u1 with a security token and registers a
 * listener that records completion, error and progress events as strings in heard. download stores
 * the message row first and then starts the transfer through FileUploadDownloadManager. The tests
 * wait on heard or on the row's fields.
 */
package com.chat.android.core.uploadtoserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.chat.android.Waits;
import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;
import com.chat.android.core.database.MessageDbController;
import com.chat.android.core.model.MessageItemChat;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetchDownloadManagerTest {

    /**
     * 40960 bytes, filled once from a seeded Random so every run serves the same content and the
     * download can be compared byte for byte.
     */
    private static final byte[] FILE = new byte[40960];
    private static final int PORT = URI.create(System.getProperty("chat.file.server.url")).getPort();
    /**
     * Headers of the latest request; written on the server's thread and read on the test thread,
     * hence volatile.
     */
    private static volatile Headers lastHeaders;
    private static HttpServer fileServer;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks may arrive on other threads while the test thread reads, hence a
     * copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private MessageDbController db;

    /** The file server: a.bin at once, slow.bin in 40 parts, anything else 404. */
    @Before
    public void setUp() throws Exception {
        if (fileServer == null) {
            new Random(7).nextBytes(FILE);
            // Binds only to the loopback address; backlog 0 asks for the system default.
            fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            fileServer.createContext("/", exchange -> {
                lastHeaders = exchange.getRequestHeaders();
                String path = exchange.getRequestURI().getPath();
                boolean found = path.equals("/files/a.bin") || path.equals("/files/slow.bin");
                // Known paths announce a Content-Length of 40960, while -1 tells HttpServer that
                // the 404 has no body.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? FILE.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    // Writes 40 chunks of 1024 bytes, covering the whole array; slow.bin sleeps 50
                    // ms after each, about two seconds in all, leaving time to pause or cancel
                    // mid-transfer.
                    for (int i = 0; found && i < 40; i++) {
                        out.write(FILE, i * 1024, 1024);
                        out.flush();
                        if (path.contains("slow")) Thread.sleep(50);
                    }
                } catch (Exception e) {
                    // the client went away
                }
            });
            fileServer.start();
        }
        Waits.logIn("u1");
        app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.KEY_SECURITY_TOKEN, "token-1").commit();
        db = CoreController.getDBInstance(app);
        // The listener is replaced in every setUp, so only the current test's events reach heard.
        FetchDownloadManager.getInstance().normalChatListener(new FileDownloadListener() {
            @Override public void downloadCompleted(String msgId, String path) { heard.add("completed " + msgId); }
            @Override public void DownloadError(int errorCode, String msgId) { heard.add("error " + msgId); }
            @Override public void progress(int percent, String msgId) { heard.add("progress " + msgId); }
        });
    }

    private MessageItemChat download(String msgId, String serverPath) {
        MessageItemChat message = new MessageItemChat();
        message.setMessageId(msgId);
        message.setChatFileServerPath(serverPath);
        // The target file in the cache directory is named after the message id, which is what the
        // file helper reads back.
        message.setDownloadingPath(new File(app.getCacheDir(), msgId).getPath());
        // The row is stored before the download starts, so progress and status updates have a row
        // to change.
        db.updateChatMessage(message, "single");
        new FileUploadDownloadManager(app).startFileDownload(EventBus.getDefault(), message, false);
        return message;
    }

    private byte[] file(String msgId) throws Exception {
        return Files.readAllBytes(new File(app.getCacheDir(), msgId).toPath());
    }

    @Test
    public void downloadsChatFileIntoRowAndListener() throws Exception {
        // A relative ./ path must be sent with the session's authorization and userid headers; a
        // full URL on the same server must be fetched without them.
        download("m1", "./files/a.bin");
        Waits.until("completed", () -> heard.contains("completed m1"));
        assertArrayEquals(FILE, file("m1"));
        MessageItemChat row = db.getParticularMessage("m1");
        assertEquals(100, row.getUploadDownloadProgress());
        // A finished download leaves progress 100 and download status 2 in the row.
        assertEquals(2, row.getDownloadStatus());
        assertTrue(heard.contains("progress m1"));
        assertEquals("token-1", lastHeaders.getFirst("authorization"));
        assertEquals("u1", lastHeaders.getFirst("userid"));

        download("m2", "http://localhost:" + PORT + "/files/a.bin");
        Waits.until("completed", () -> heard.contains("completed m2"));
        assertNull(lastHeaders.getFirst("authorization"));
        assertNull(lastHeaders.getFirst("userid"));
    }

    @Test
    public void missingFileFailsItsRowAndKeepsUserLoggedIn() throws Exception {
        // A 404 must fail only this row, with progress 0 and upload status 2, and must neither log
        // the user out nor start another screen.
        download("m3", "./files/gone.bin");
        Waits.until("error", () -> heard.contains("error m3"));
        assertTrue(SessionManager.getInstance(app).getlogin());
        assertNull(shadowOf(app).getNextStartedActivity());
        MessageItemChat row = db.getParticularMessage("m3");
        assertEquals(0, row.getUploadDownloadProgress());
        assertEquals(2, row.getUploadStatus());
    }

    @Test
    public void pauseResumeAndCancel() throws Exception {
        download("m4", "./files/slow.bin");
        // Waits until more than 2 percent has arrived, so the pause falls mid-transfer.
        Waits.until("started", () -> db.getParticularMessage("m4").getUploadDownloadProgress() > 2);
        FetchDownloadManager.getInstance().pauseFile("m4");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        MessageItemChat paused = db.getParticularMessage("m4");
        // A paused row shows progress 0 and upload status 2, like a failed one, yet it stays
        // resumable and must still complete with the full bytes without any further call from the
        // test.
        assertEquals(0, paused.getUploadDownloadProgress());
        assertEquals(2, paused.getUploadStatus());
        assertTrue(FetchDownloadManager.getInstance().isResumableFile("m4"));
        Waits.until("completed", () -> heard.contains("completed m4"));
        assertArrayEquals(FILE, file("m4"));

        download("m5", "./files/slow.bin");
        // A non-zero download id shows that the manager has taken over the transfer before
        // cancelFile is called.
        Waits.until("started", () -> db.getParticularMessage("m5").getDownloadId() != 0);
        FetchDownloadManager.getInstance().cancelFile("m5", new File(app.getCacheDir(), "m5").getPath());
        Thread.sleep(200);
        // After the cancel the target file exists but is empty.
        assertEquals(0, file("m5").length);
    }
}
