/*
 * Wraps one Fetch instance, backed by OkHttp, as a process-wide singleton that downloads chat
 * attachments and mirrors each download's state into the message database. Every request is tagged
 * with its message id, and the Fetch callbacks use that tag to load the MessageItemChat row,
 * update its progress and status, and notify the normal and secret chat listeners. init must run
 * first, since it creates the database controller and the Fetch instance that the other methods
 * use. The Fetch download id that the enqueue callback saves on the message row is what pause,
 * resume, cancel and clearOldFile act on, with 0 meaning none.
 */
package com.chat.android.core.uploadtoserver;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.chat.android.R;
import com.chat.android.app.utils.AppUtils;
import com.chat.android.app.utils.MyLog;
import com.chat.android.core.CoreController;
import com.chat.android.core.SessionManager;
import com.chat.android.core.database.MessageDbController;
import com.chat.android.core.model.MessageItemChat;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives every Fetch event itself, since init adds this object as the Fetch listener.
 */
public class FetchDownloadManager implements FetchListener {
    private static final String TAG = "FetchDownloadManager";
    /**
     * Single instance created eagerly; its fields stay null until init and startDownloadFile fill
     * them.
     */
    private static final FetchDownloadManager ourInstance = new FetchDownloadManager();
    /**
     * The "chat.file.server.url" system property points "./" paths at another file server.
     */
    private static final String FILE_SERVER_URL = System.getProperty("chat.file.server.url", "https://files.example/");

    public static FetchDownloadManager getInstance() {
        return ourInstance;
    }

    private FetchDownloadManager() {
    }

    private Context mContext;
    private Fetch fetch;

    /**
     * Each listener slot holds one listener: setting a new one replaces the old one, and null
     * silences that side.
     */
    private FileDownloadListener normalChatFileCompleteListener;
    private FileDownloadListener secretChatFileCompleteListener;
    /**
     * The manager passed to the latest startDownloadFile call; onError uses it to restart
     * downloads after connection failures.
     */
    private FileUploadDownloadManager fileUploadDownloadManager;


    private MessageDbController db;

    /**
     * Call once before any download. It builds the OkHttp client (20 s read and 15 s connect
     * timeouts, no cache, redirects followed, no OkHttp retry, cookies held by a CookieManager
     * that accepts all) and the Fetch instance, and registers this object as its listener.
     */
    public void init(Context context) {
        mContext = context;
        db = CoreController.getDBInstance(mContext);
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.readTimeout(20000, TimeUnit.MILLISECONDS);
        httpClientBuilder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        httpClientBuilder.cache(null);
        httpClientBuilder.followRedirects(true);
        httpClientBuilder.followSslRedirects(true);
        // Connection retries are left to onError, which restarts a download on "Failed to connect"
        // and "timeout" messages.
        httpClientBuilder.retryOnConnectionFailure(false);
        httpClientBuilder.cookieJar(new JavaNetCookieJar(cookieManager));

        OkHttpClient okHttpClient = httpClientBuilder.build();

        // Up to 30 downloads run at once, each fetched sequentially over OkHttp; queued requests
        // start on their own and are retried when the network returns.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(mContext)
                .setDownloadConcurrentLimit(30)
                .setHttpDownloader(new OkHttpDownloader(okHttpClient, Downloader.FileDownloaderType.SEQUENTIAL))
                .enableAutoStart(true)
                .enableRetryOnNetworkGain(true)
                .build();

        fetch = Fetch.Impl.getInstance(fetchConfiguration);
        fetch.addListener(this);
    }

    /**
     * A server path beginning with "./" is resolved against FILE_SERVER_URL; for example,
     * "./uploads/a.jpg" becomes FILE_SERVER_URL + "uploads/a.jpg". When offline, nothing is queued
     * and only a toast is shown; a request that Fetch rejects resets the row as onError does.
     */
    public void startDownloadFile(final String messageId, String serverpath,
                                  final String filePath, FileUploadDownloadManager fileUploadDownloadManager) {
        // Falls back to CoreController's shared context when none was set.
        if (null == mContext)
            mContext = CoreController.mcontext;

        // Kept for onError's restart path, replacing the manager from any earlier call.
        this.fileUploadDownloadManager = fileUploadDownloadManager;

        if (serverpath.startsWith("./")) {
            // replaceFirst reads "./" as a regex whose dot matches any character, but because the
            // path starts with "./" the first match is those two leading characters.
            serverpath = serverpath.replaceFirst("./", FILE_SERVER_URL);
        }

        MyLog.d(TAG, "startDownloadFile serverpath: " + serverpath);

        final Request request = new Request(serverpath, filePath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        SessionManager sessionManager = SessionManager.getInstance(mContext);
        // The authorization and userid headers go only to the file server's host; a path on any
        // other host gets neither.
        if (isFileServerUrl(serverpath)) {
            request.addHeader("authorization", sessionManager.getSecurityToken());
        }
        request.addHeader("requesttype", "site");
        if (isFileServerUrl(serverpath)) {
            request.addHeader("userid", sessionManager.getCurrentUserID());
        }
        // The referer is the request URL itself.
        request.addHeader("referer", serverpath);
        request.addHeader("Accept", "application/vnd.android.package-archive");

        // The message id tag is how every Fetch callback finds the message row again.
        request.setTag(messageId);

        if (AppUtils.isNetworkAvailable(mContext)) {

            // Drops any earlier Fetch download recorded for this message, then writes progress 1
            // to the row and both listeners before the request is queued.
            clearOldFile(messageId);
            setProgress(1, messageId);

            fetch.enqueue(request, new Func<Request>() {
                @Override
                public void call(@NotNull Request queuedRequest) {
                    int downloadId = queuedRequest.getId();
                    // Saves the Fetch id, status 1 and the target path on the message; later
                    // pause, resume and cancel calls read this id.
                    db.initDownload(messageId, 1, filePath, downloadId);
                    MyLog.d(TAG, "call: " + downloadId);
                }
            }, new Func<com.tonyodev.fetch2.Error>() {
                @Override
                public void call(@NotNull com.tonyodev.fetch2.Error error) {
                    MyLog.e(TAG, "call: error ", error.getThrowable());
                    MessageItemChat message = db.getParticularMessage(messageId);
                    message.setUploadDownloadProgress(0);
                    message.setUploadStatus(2);
                    db.updateChatMessage(message, message.getType());
                }
            });
        } else
            Toast.makeText(mContext, mContext.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

    }

    private static boolean isFileServerUrl(String url) {
        String host = Uri.parse(url).getHost();
        String fileServerHost = Uri.parse(FILE_SERVER_URL).getHost();
        return host != null && host.equalsIgnoreCase(fileServerHost);
    }

    /**
     * Deletes the file and then creates an empty one at the same path, so a zero-length file is
     * left behind; an IOException is only printed.
     */
    private void deleteExistingFile(String filePath) {
        File file = new File(filePath);
        file.delete();

        if (!file.exists())
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * A download id of 0 means no Fetch download was recorded, so nothing is cancelled; the
     * message row is not changed here.
     */
    public void cancelDownload(String msgId) {
        int downloadId = db.getParticularMessage(msgId).getDownloadId();
        if (downloadId != 0)
            fetch.cancel(downloadId);
    }

    /**
     * Apart from onCompleted, onError and onProgress, the Fetch callbacks only log or do nothing,
     * and none of them changes a message row.
     */
    @Override
    public void onAdded(@NotNull Download download) {
        MyLog.d(TAG, "onAdded: ");
    }

    @Override
    public void onCancelled(@NotNull Download download) {
        MyLog.d(TAG, "onCancelled: ");
    }

    @Override
    public void onCompleted(@NotNull Download download) {
        MyLog.d(TAG, "onCompleted: ");
        // The tag set in startDownloadFile is the message id.
        String msgId = download.getTag();
        // Marks the row at 100 percent with download status 2 before either listener is told.
        setCompletedProgress(msgId);

        MessageItemChat message = db.getParticularMessage(msgId);
        // Both listeners receive the downloading path stored on the row.
        String path = message.getDownloadingPath();
        if (normalChatFileCompleteListener != null)
            normalChatFileCompleteListener.downloadCompleted(msgId, path);

        if (secretChatFileCompleteListener != null)
            secretChatFileCompleteListener.downloadCompleted(msgId, path);
    }

    @Override
    public void onDeleted(@NotNull Download download) {
        MyLog.d(TAG, "onDeleted: ");

    }

    @Override
    public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int totalBlocks) {
        MyLog.d(TAG, "onDownloadBlockUpdated: ");

    }

    /**
     * Errors are sorted by the exception's message text. Connection failures and timeouts restart
     * the download through the last FileUploadDownloadManager. "request_not_successful" (an answer
     * that is not 2xx, such as a removed file) notifies only the normal chat listener and, like
     * anything else with a message id, resets progress to 0 and sets upload status 2. An error
     * without a throwable is ignored.
     */
    @Override
    public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
        MyLog.d(TAG, "onError: ");
        if (throwable != null) {

            String msg = throwable.getMessage();
            String msgId = download.getTag();
            MyLog.d(TAG, "@@onError: " + msg);
            // Matching is by substring, so any exception message containing "timeout" also
            // triggers a restart. The restart goes through the manager from the most recent
            // startDownloadFile and keeps the message's secret-chat flag.
            if (msg != null && (msg.contains("Failed to connect") || msg.contains("timeout"))) {
                MessageItemChat message = db.getParticularMessage(msgId);
                fileUploadDownloadManager.startFileDownload(EventBus.getDefault(), message, message.isSecretChat());
            } else if (msg != null && msg.contains("request_not_successful")) {
                if (normalChatFileCompleteListener != null)
                    normalChatFileCompleteListener.DownloadError(0, msgId);
                MessageItemChat message = db.getParticularMessage(msgId);
                message.setUploadDownloadProgress(0);
                message.setUploadStatus(2);
                db.updateChatMessage(message, message.getType());
            } else if (msgId != null) {
                MessageItemChat message = db.getParticularMessage(msgId);
                message.setUploadDownloadProgress(0);
                message.setUploadStatus(2);
                db.updateChatMessage(message, message.getType());
            }

        }
    }

    @Override
    public void onPaused(@NotNull Download download) {
        MyLog.d(TAG, "onPaused: ");

    }

    @Override
    public void onProgress(@NotNull Download download, long etaInMilliseconds, long downloadedBytesPerSecond) {
        // Fetch's percent for this download goes to setProgress, which stores it and notifies both
        // listeners.
        int percent = download.getProgress();
        String msgId = download.getTag();
        MyLog.d(TAG, "onProgress: " + percent + " msgId: " + msgId);

        setProgress(percent, msgId);
    }

    /**
     * Sets 100 percent and download status 2 on the row; any failure, such as a missing message,
     * is only logged.
     */
    void setCompletedProgress(String messageId) {
        try {
            MyLog.d(TAG, "setCompletedProgress: ");
            MessageItemChat message = db.getParticularMessage(messageId);
            message.setUploadDownloadProgress(100);
            message.setDownloadStatus(2);
            db.updateChatMessage(message, message.getType());
        } catch (Exception e) {
            MyLog.e(TAG, "setCompletedProgress: ", e);
        }
    }

    void setProgress(int percent, final String msgId) {
        // A 0 is stored as 2, so an active download never writes the 0 that the error, pause and
        // failed-enqueue paths use to reset a row.
        if (percent == 0)
            percent = 2;

        MyLog.e("progress", "progress" + percent);

        MessageItemChat message = db.getParticularMessage(msgId);
        message.setUploadDownloadProgress(percent);

        MyLog.d(TAG, "onProgress messageId from DB: " + message.getMessageId());

        db.updateChatMessage(message, message.getType());

        if (normalChatFileCompleteListener != null)
            normalChatFileCompleteListener.progress(percent, msgId);

        if (secretChatFileCompleteListener != null)
            secretChatFileCompleteListener.progress(percent, msgId);
    }

    @Override
    public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {
    }

    @Override
    public void onRemoved(@NotNull Download download) {
        MyLog.d(TAG, "onRemoved: ");
    }

    @Override
    public void onResumed(@NotNull Download download) {
        MyLog.d(TAG, "onResumed: ");
    }

    @Override
    public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        MyLog.d(TAG, "onStarted: ");

    }

    @Override
    public void onWaitingNetwork(@NotNull Download download) {
        MyLog.d(TAG, "onWaitingNetwork: ");
    }

    public void normalChatListener(FileDownloadListener fileCompleteListener) {
        this.normalChatFileCompleteListener = fileCompleteListener;
    }

    public void secretChatListener(FileDownloadListener fileCompleteListener) {
        this.secretChatFileCompleteListener = fileCompleteListener;
    }

    /**
     * Pauses the recorded Fetch download and resets the row to progress 0 and upload status 2, the
     * same state an error leaves. With no recorded id nothing changes, and failures are only
     * logged.
     */
    public void pauseFile(String msgId) {
        try {
            MyLog.d(TAG, "pauseFile: ");
            MessageItemChat message = db.getParticularMessage(msgId);
            int downloadId = message.getDownloadId();
            if (downloadId != 0) {
                MyLog.d(TAG, "pauseFile: downloadId" + downloadId);
                fetch.pause(downloadId);
                message.setUploadDownloadProgress(0);
                message.setUploadStatus(2);
                db.updateChatMessage(message, message.getType());
            }
        } catch (Exception e) {
            MyLog.e(TAG, "pauseFile: ", e);
        }
    }


    /**
     * With a recorded download id, the local file is emptied through deleteExistingFile and the
     * Fetch download is cancelled. Otherwise, or after an exception, it only logs that the message
     * has no download.
     */
    public void cancelFile(String msgId, String filePath) {
        try {
            MyLog.d(TAG, "cancelFile: ");
            MessageItemChat message = db.getParticularMessage(msgId);
            int downloadId = message.getDownloadId();
            if (downloadId != 0) {
                deleteExistingFile(filePath);
                MyLog.d(TAG, "cancelFile: downloadId" + downloadId);
                fetch.cancel(downloadId);
                return;
            }
        } catch (Exception e) {
            MyLog.e(TAG, "pauseFile: ", e);
        }
        MyLog.d(TAG, "cancelFile: no its new file");
    }

    /**
     * Resumes the recorded Fetch download and returns true; it returns false when the message has
     * no download id or the lookup throws.
     */
    public boolean isResumableFile(String msgId) {
        try {
            MessageItemChat message = db.getParticularMessage(msgId);
            int downloadId = message.getDownloadId();
            if (downloadId != 0) {
                fetch.resume(downloadId);
                return true;
            }
        } catch (Exception e) {
            MyLog.e(TAG, "pauseFile: ", e);
        }

        return false;
    }

    /**
     * Called by startDownloadFile before a new request is queued. It cancels, removes and deletes
     * the Fetch download recorded on the message, if any; a failure, such as a missing row, is
     * only logged.
     */
    public void clearOldFile(String msgId) {
        try {
            MessageItemChat message = db.getParticularMessage(msgId);
            int downloadId = message.getDownloadId();
            if (downloadId != 0) {

                fetch.cancel(downloadId);
                fetch.remove(downloadId);
                fetch.delete(downloadId);

            }
        } catch (Exception e) {
            MyLog.e(TAG, "pauseFile: ", e);
        }
    }
}
