/*
 * Turns a chat message into a download request for the FetchDownloadManager singleton, passing
 * this manager along with the id and paths.
 */
package com.chat.android.core.uploadtoserver;

import android.content.Context;

import com.chat.android.core.model.MessageItemChat;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the transfers of chat files.
 */
public class FileUploadDownloadManager {

    private final Context context;

    public FileUploadDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Downloads the message's file from its server path to its local path.
     */
    public void startFileDownload(EventBus eventBus, MessageItemChat message, boolean isSecretChat) {
        // The id and both paths are read from the message at call time, so they must be set before
        // the call.
        FetchDownloadManager.getInstance().startDownloadFile(message.getMessageId(), message.getChatFileServerPath(),
                message.getDownloadingPath(), this);
    }
}
