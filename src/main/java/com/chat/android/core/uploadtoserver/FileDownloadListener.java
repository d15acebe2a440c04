/*
 * Callbacks, keyed by message id, for a file download's progress, its completion with a path, or
 * its error code.
 */
package com.chat.android.core.uploadtoserver;

/**
 * What a chat screen hears of its files' downloads.
 */
public interface FileDownloadListener {

    void downloadCompleted(String msgId, String path);

    void DownloadError(int errorCode, String msgId);

    void progress(int percent, String msgId);
}
