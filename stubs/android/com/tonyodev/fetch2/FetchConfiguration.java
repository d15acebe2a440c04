/*
 * Stand-in for Fetch's FetchConfiguration: how many downloads run at once and the HTTP downloader.
 */
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

public class FetchConfiguration {
    final int concurrentLimit;
    final OkHttpDownloader downloader;

    private FetchConfiguration(Builder builder) {
        concurrentLimit = builder.concurrentLimit;
        downloader = builder.downloader;
    }

    public static class Builder {
        private int concurrentLimit = 1;
        private OkHttpDownloader downloader;

        /**
         * The context is ignored in this stub, while Fetch's Builder keeps the application
         * context.
         */
        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        /** Enqueued downloads always start here. */
        public Builder enableAutoStart(boolean enabled) {
            return this;
        }

        /** There is no network to regain on this host. */
        public Builder enableRetryOnNetworkGain(boolean enabled) {
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
