/*
 * Stand-in for Fetch's Download: a request being downloaded, with its progress.
 */
package com.tonyodev.fetch2;

public class Download {
    final Request request;
    volatile int progress;
    volatile int run;

    Download(Request request) {
        this.request = request;
    }

    public String getTag() {
        return request.getTag();
    }

    public String getFile() {
        return request.getFile();
    }

    /**
     * Percent downloaded, 0 to 100.
     */
    public int getProgress() {
        return progress;
    }
}
