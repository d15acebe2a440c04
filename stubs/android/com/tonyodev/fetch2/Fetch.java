/*
 * Stand-in for Fetch (com.tonyodev.fetch2 is not served): downloads each request through the
 * configured OkHttp client into its file, sending the request's headers, and tells the listeners on
 * the main looper. A failure keeps OkHttp's own message; an answer that is not 2xx fails with
 * "request_not_successful". Once paused or cancelled, a download writes and reports nothing more;
 * resuming asks for the rest of the file with a Range header.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public interface Fetch {

    Fetch addListener(FetchListener listener);

    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch pause(int id);

    Fetch resume(int id);

    Fetch cancel(int id);

    Fetch remove(int id);

    Fetch delete(int id);

    class Impl implements Fetch {
        private final OkHttpClient client;
        private final ExecutorService executor;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
        private final Map<Integer, Download> downloads = new ConcurrentHashMap<>();

        private Impl(FetchConfiguration configuration) {
            client = configuration.downloader.getClient();
            executor = Executors.newFixedThreadPool(configuration.concurrentLimit, runnable -> {
                Thread thread = new Thread(runnable, "fetch");
                thread.setDaemon(true);
                return thread;
            });
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl(configuration);
        }

        private void tell(Consumer<FetchListener> event) {
            mainHandler.post(() -> listeners.forEach(event));
        }

        @Override
        public Fetch addListener(FetchListener listener) {
            listeners.add(listener);
            return this;
        }

        @Override
        public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
            Download download = new Download(request);
            downloads.put(request.getId(), download);
            mainHandler.post(() -> func.call(request));
            tell(l -> l.onAdded(download));
            tell(l -> l.onQueued(download, false));
            start(download, false);
            return this;
        }

        /**
         * Each start is a new run; stopping ends the current run. Runs of one download never overlap.
         */
        private void start(Download download, boolean resume) {
            int run = ++download.run;
            executor.execute(() -> {
                synchronized (download) {
                    if (download.run == run) {
                        run(download, resume, run);
                    }
                }
            });
        }

        private void run(Download download, boolean resume, int run) {
            File file = new File(download.request.getFile());
            long offset = resume && file.exists() ? file.length() : 0;
            okhttp3.Request.Builder http = new okhttp3.Request.Builder().url(download.request.getUrl());
            download.request.getHeaders().forEach(http::header);
            if (offset > 0) {
                http.header("Range", "bytes=" + offset + "-");
            }
            // Always reports no download blocks and a total of 1, where Fetch passes the blocks it
            // splits the download into.
            tell(l -> l.onStarted(download, Collections.emptyList(), 1));
            try (Response response = client.newCall(http.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("request_not_successful");
                }
                boolean append = response.code() == 206;
                long done = append ? offset : 0;
                long total = done + response.body().contentLength();
                long startedAt = System.currentTimeMillis();
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    for (int count; download.run == run && (count = in.read(buffer)) != -1; ) {
                        if (download.run != run) {
                            break; // stopped while the read was blocked: this chunk is not kept
                        }
                        out.write(buffer, 0, count);
                        done += count;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != download.progress) {
                            download.progress = percent;
                            long perSecond = done * 1000 / Math.max(1, System.currentTimeMillis() - startedAt);
                            long eta = total > 0 ? (total - done) * 1000 / Math.max(1, perSecond) : -1;
                            mainHandler.post(() -> listeners.forEach(l -> {
                                if (download.run == run) {
                                    l.onProgress(download, eta, perSecond);
                                }
                            }));
                        }
                    }
                }
                if (download.run == run) {
                    download.progress = 100;
                    tell(l -> l.onCompleted(download));
                }
            } catch (IOException e) {
                if (download.run == run) {
                    tell(l -> l.onError(download, new Error(e), e));
                }
            }
        }

        @Override
        public Fetch pause(int id) {
            Download download = downloads.get(id);
            if (download != null) {
                download.run++;
                tell(l -> l.onPaused(download));
            }
            return this;
        }

        @Override
        public Fetch resume(int id) {
            // Restarts any download still in the map, even a cancelled or finished one; Fetch
            // resumes only paused downloads.
            Download download = downloads.get(id);
            if (download != null) {
                tell(l -> l.onResumed(download));
                start(download, true);
            }
            return this;
        }

        @Override
        public Fetch cancel(int id) {
            Download download = downloads.get(id);
            if (download != null) {
                download.run++;
                tell(l -> l.onCancelled(download));
            }
            return this;
        }

        @Override
        public Fetch remove(int id) {
            Download download = downloads.remove(id);
            if (download != null) {
                download.run++;
                tell(l -> l.onRemoved(download));
            }
            return this;
        }

        @Override
        public Fetch delete(int id) {
            Download download = downloads.remove(id);
            if (download != null) {
                download.run++;
                new File(download.getFile()).delete();
                tell(l -> l.onDeleted(download));
            }
            return this;
        }
    }
}
