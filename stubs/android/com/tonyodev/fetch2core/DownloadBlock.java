/*
 * Stand-in for Fetch's DownloadBlock: one part of a download. Here each download is a single part.
 */
package com.tonyodev.fetch2core;

/**
 * Empty in this stub, while Fetch's DownloadBlock declares getters.
 */
public interface DownloadBlock {
}
