/*
 * Runs a Drive backup as a chain of callbacks. onCreate reads the user id and backup settings from
 * SessionManager and connects the Drive client, and onConnected starts performBackup, which zips
 * the database folder. zip then calls uploadToServer, whose upload ends by posting the backup
 * details. The file size, Drive title and Drive id filled in along the way are shared state that
 * updateDataToServer reads at the end, so the steps must run in this order. The service registers
 * with EventBus in onCreate and unregisters in onDestroy, where it also disconnects the client and
 * clears the static started flag.
 */
package com.chat.android.core.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chat.android.R;
import com.chat.android.app.utils.MyLog;
import com.chat.android.core.SessionManager;
import com.chat.android.core.message.BackUpMessage;
import com.chat.android.core.message.MessageFactory;
import com.chat.android.core.model.ReceviceMessageEvent;
import com.chat.android.core.model.SendMessageEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zips the local chat database and uploads it to the root folder of the Drive account chosen for
 * backup. It then posts the uploaded file's details as an sc_drive_settings event. The service
 * stops itself when an sc_drive_settings reply for the current user arrives, when the Drive
 * connection fails, or at once when no backup account is chosen or backups are off or manual.
 */
public class GDBackUpService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GDBackUpService";
    /**
     * Static flag set true in onCreate and false in onDestroy, so other code can see whether an
     * instance of this service is alive without binding to it.
     */
    public static boolean isServiceStarted = false;
    /**
     * Built only when a backup account is set and null otherwise, which is why uploadToServer,
     * saveToDrive and onDestroy check it.
     */
    private GoogleApiClient mGoogleApiClient;
    private String mCurrentUserId;
    private SessionManager sessionManager;
    private String mChatDbName;
    private String mBackUpOver;
    private String mBackUpDuration;
    private String mBackupGmailId;
    private DriveId mDriveId;
    /**
     * Holds the requested title (user id, slash, zip name) until Drive's metadata replaces it with
     * the title Drive reports.
     */
    private String mDriveFileName;
    /**
     * Byte length of the zip, read before the upload and sent in the backup details.
     */
    private long mDriveBackUpFileSize;

    public GDBackUpService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceStarted = true;
        // Base name of the database folder; performBackup appends ".cblite2" to it under the app's
        // files directory.
        mChatDbName = "Chat";
        // Registered before any asynchronous work so that the sc_drive_settings reply can reach
        // onMessageEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        sessionManager = SessionManager.getInstance(this);
        mCurrentUserId = sessionManager.getCurrentUserID();
        mBackUpOver = sessionManager.getBackUpOver();
        mBackUpDuration = sessionManager.getBackUpDuration();
        mBackupGmailId = sessionManager.getBackMailAccount();
        // Records the start time in the session on every creation, whether or not a backup then
        // runs.
        sessionManager.setBackUpServiceStartedAt();
        // With no backup account, no client is built and the service stops at once.
        if (!mBackupGmailId.equals(""))
            connectGoogleApiClient();
        else
            stopSelf();
    }

    private void performBackup() {
        boolean isBackUpEnabled = false;
        // Any duration other than these two texts, compared case-insensitively, counts as enabled;
        // for example "Daily" goes ahead, while "never" stops the service.
        if (!mBackUpDuration.equalsIgnoreCase("Never") && !mBackUpDuration.equalsIgnoreCase("Only when I tap backup"))
            isBackUpEnabled = true;
        if (isBackUpEnabled) {
            File mChatDatabase = new File(getFilesDir() + "/" + mChatDbName + ".cblite2");
            // list() gives the bare names inside the folder, or null if the folder does not exist;
            // in that case zip fails inside its try block and only logs.
            String[] fileList = mChatDatabase.list();
            File fileDb = new File(MessageFactory.DATABASE_PATH);
            // Creates the database path and any missing parents so the zip can be written there.
            if (!fileDb.exists()) {
                fileDb.mkdirs();
            }
            // Must match the path that uploadToServer rebuilds; for an app name "Talk" this is
            // DATABASE_PATH + "/Talk_db.zip".
            String mDbZippedFile = fileDb + "/" + getResources().getString(R.string.app_name) + "_db.zip";
            zip(mChatDatabase, fileList, mDbZippedFile);
        } else
            stopSelf();
    }

    /**
     * Writes the files found in fDir into zipFile, each under its bare name, and only after every
     * stream is closed calls uploadToServer, so the upload reads a finished archive. Any exception
     * is logged and ends the backup chain there.
     */
    public void zip(File fDir, String[] files, String zipFile) {
        BufferedInputStream origin = null;
        try {
            File zFile = new File(zipFile);
            if (zFile.exists()) {
                zFile.delete();
                zFile.createNewFile();
            }
            FileOutputStream dest = new FileOutputStream(zipFile);
            BufferedOutputStream bos = new BufferedOutputStream(dest);
            ZipOutputStream out = new ZipOutputStream(bos);
            byte data[] = new byte[1024];
            int count;
            for (int i = 0; i < files.length; i++) {
                Log.v("Compress", "Adding: " + files[i]);
                File file = new File(fDir + "/" + files[i]);
                // Nested folders are skipped rather than descended into, so only the top-level
                // files of the database folder end up in the archive.
                if (file.isDirectory()) continue;
                FileInputStream fi = new FileInputStream(fDir + "/" + files[i]);
                origin = new BufferedInputStream(fi, 1024);
                ZipEntry entry = new ZipEntry(files[i]);
                out.putNextEntry(entry);
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // file.
                while ((count = origin.read(data, 0, 1024)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
                fi.close();
            }
            out.close();
            bos.close();
            dest.close();
            // Reached only if zipping succeeded, since any exception above jumps to the catch.
            uploadToServer();
        } catch (Exception e) {
            MyLog.e(TAG, "", e);
        }
    }

    /**
     * Uploads the archive only if it exists and the client is connected; otherwise nothing is sent
     * and no backup details are posted.
     */
    private void uploadToServer() {
        final File fileDb = new File(MessageFactory.DATABASE_PATH);
        // Rebuilds the same name and path that performBackup used for the zip.
        String mDbZippedFile = getResources().getString(R.string.app_name) + "_db.zip";
        String mDbZippedPath = fileDb + "/" + mDbZippedFile;
        File mBackUpFile = new File(mDbZippedPath);
        if (mBackUpFile.exists()) {
            mDriveBackUpFileSize = mBackUpFile.length();
            // Drive title prefixed with the user id; for user "u42" and app name "Talk" it is
            // "u42/Talk_db.zip", uploaded as one file into the root folder.
            mDriveFileName = mCurrentUserId + "/" + mDbZippedFile;
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                DriveFolder rootFolder = Drive.DriveApi.getRootFolder(mGoogleApiClient);
                saveToDrive(rootFolder, mDriveFileName, "*/*", mBackUpFile);
            }
        }
    }

    /**
     * Runs three chained asynchronous steps: create empty Drive contents, copy the file into them
     * and create the file in the given folder, then read the new file's metadata. Each step
     * continues only if the previous one succeeded. A failed step ends the chain, and only thrown
     * exceptions are logged.
     */
    private void saveToDrive(final DriveFolder folder, final String title, final String mime,
                             final File file) {
        // A missing client or argument ends the method with no upload and no log entry.
        if (mGoogleApiClient == null || folder == null || title == null
                || mime == null || file == null)
            return;
        try {
            Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(
                    new ResultCallback<DriveApi.DriveContentsResult>() {
                        @Override
                        public void onResult(DriveApi.DriveContentsResult result) {
                            DriveContents content = null;
                            if (result != null && result.getStatus().isSuccess()) content = result.getDriveContents();
                            if (content != null) {
                                try {
                                    OutputStream oos = content.getOutputStream();
                                    if (oos != null) {
                                        // The input file is closed by try-with-resources and the
                                        // Drive stream in finally, even when a write fails; such a
                                        // failure reaches the outer catch, so no Drive file is
                                        // created.
                                        try (InputStream is = new FileInputStream(file)) {
                                            byte[] buf = new byte[4096];
                                            int c;
                                            // Copies in 4096-byte chunks, flushing after each one,
                                            // until read stops returning a positive count.
                                            while ((c = is.read(buf, 0, buf.length)) > 0) {
                                                oos.write(buf, 0, c);
                                                oos.flush();
                                            }
                                        } finally {
                                            oos.close();
                                        }
                                    }
                                    MetadataChangeSet chgSet = new MetadataChangeSet.Builder().setTitle(title).setMimeType(mime).build();
                                    folder.createFile(mGoogleApiClient, chgSet, content).setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
                                        @Override
                                        public void onResult(DriveFolder.DriveFileResult result) {
                                            if (result != null && result.getStatus().isSuccess()) {
                                                DriveFile newFile = result.getDriveFile();
                                                if (newFile != null) {
                                                    newFile.getMetadata(mGoogleApiClient).setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {
                                                        @Override
                                                        public void onResult(DriveResource.MetadataResult result) {
                                                            if (result != null && result.getStatus().isSuccess()) {
                                                                // Replaces the requested title with the one Drive
                                                                // reports and keeps the Drive id, both for the
                                                                // details posted next.
                                                                mDriveFileName = result.getMetadata().getTitle();
                                                                mDriveId = result.getMetadata().getDriveId();
                                                                // The backup time is the current wall-clock time in
                                                                // milliseconds, taken after Drive confirms the file.
                                                                long backUpTime = Calendar.getInstance().getTimeInMillis();
                                                                updateDataToServer(backUpTime);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    MyLog.e(TAG, "", ex);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            MyLog.e(TAG, "", e);
        }
    }

    /**
     * Packs the fields set along the chain, plus the given time, into one JSON object through
     * BackUpMessage and posts it on the default EventBus as a SendMessageEvent named
     * sc_drive_settings. The service keeps running until the matching reply reaches
     * onMessageEvent.
     */
    private void updateDataToServer(final long backUpTime) {
        JSONObject backUpMessageObject = new BackUpMessage().getBackUpMessageObject(mCurrentUserId,
                mDriveBackUpFileSize, mDriveFileName, mDriveId, backUpTime, mBackUpDuration,
                mBackupGmailId, mBackUpOver);
        SendMessageEvent event = new SendMessageEvent();
        event.setEventName("sc_drive_settings");
        event.setMessageObject(backUpMessageObject);
        EventBus.getDefault().post(event);
    }

    private void connectGoogleApiClient() {
        // The client asks for the file and app-folder Drive scopes on the chosen backup account
        // and reports back to this service.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .setAccountName(mBackupGmailId)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect() is asynchronous: the backup starts in onConnected, and a failure stops the
        // service in onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Delivered on the main thread. Only the first element of the event's array is read, as JSON
     * text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReceviceMessageEvent event) {
        if (event.getEventName().equalsIgnoreCase("sc_drive_settings")) {
            Object[] objectsArray = event.getObjectsArray();
            String messageText = objectsArray[0].toString();
            JSONObject messageObject;
            try {
                messageObject = new JSONObject(messageText);
                // Stops only for a reply whose "from" equals the current user id, ignoring case;
                // replies for other users are ignored, and a missing or malformed field is only
                // logged.
                if (messageObject.getString("from").equalsIgnoreCase(mCurrentUserId)) {
                    stopSelf();
                }
            } catch (JSONException e) {
                MyLog.e(TAG, "", e);
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Each successful connection runs the backup from its first step.
        performBackup();
    }

    /**
     * A suspension neither stops the service nor repeats the backup.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client exists only if onCreate found a backup account, hence the null check.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        isServiceStarted = false;
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
