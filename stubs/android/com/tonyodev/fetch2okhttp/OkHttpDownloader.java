/*
 * Stand-in for Fetch's OkHttpDownloader: downloads go through the OkHttp client it is handed.
 */
package com.tonyodev.fetch2okhttp;

import com.tonyodev.fetch2core.Downloader;

import okhttp3.OkHttpClient;

public class OkHttpDownloader implements Downloader {
    private final OkHttpClient client;

    /**
     * The type is ignored in this stub, while Fetch's OkHttpDownloader keeps it.
     */
    public OkHttpDownloader(OkHttpClient client, Downloader.FileDownloaderType type) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
