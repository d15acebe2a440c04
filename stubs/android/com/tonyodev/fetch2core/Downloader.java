/*
 * Stand-in for Fetch's Downloader: how a download's HTTP is done.
 */
package com.tonyodev.fetch2core;

public interface Downloader {
    enum FileDownloaderType {
        /**
         * Fetch also has PARALLEL.
         */
        SEQUENTIAL
    }
}
