/*
 * Stand-in for xUtils 2 HttpUtils (download only): fetches a URL into a file on a small thread
 * pool over HttpURLConnection, resuming from the file's length with a Range request, and posts
 * RequestCallBack calls to the main thread. Written from the project's callers (DownloadManager,
 * ScaleView).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /** Guards "check stopped, then write", so a stopped download never writes after a resumed one starts. */
    private static final Object sFileLock = new Object();
    private static final int LOADING_INTERVAL_MS = 300;

    private int threadPoolSize = 3;
    /** Created on the first request: an unused HttpUtils costs nothing. */
    private ThreadPoolExecutor executor;

    public HttpUtils() {
    }

    /**
     * Each HttpUtils here owns its own pool, created on first use, so resizing it affects only
     * this instance's requests; in xUtils 2 the request pool is one static executor shared by
     * every HttpUtils, and this call resizes that shared pool.
     */
    public synchronized HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0 && threadPoolSize != this.threadPoolSize) {
            if (executor != null) {
                if (threadPoolSize > this.threadPoolSize) {
                    executor.setMaximumPoolSize(threadPoolSize);
                    executor.setCorePoolSize(threadPoolSize);
                } else {
                    executor.setCorePoolSize(threadPoolSize);
                    executor.setMaximumPoolSize(threadPoolSize);
                }
            }
            this.threadPoolSize = threadPoolSize;
        }
        return this;
    }

    /**
     * Starts downloading url into target; returns at once, every callback comes later on the main
     * thread. With autoResume an existing target is continued. autoRename is accepted, the file
     * always keeps the target name.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>();
        getExecutor().execute(new DownloadTask(url, target, autoResume, callBack, handler));
        return handler;
    }

    private synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    private static class DownloadTask implements Runnable {
        private final String url;
        private final File target;
        private final boolean autoResume;
        private final RequestCallBack<File> callBack;
        private final HttpHandler<File> handler;

        DownloadTask(String url, String target, boolean autoResume, RequestCallBack<File> callBack,
                HttpHandler<File> handler) {
            this.url = url;
            this.target = new File(target);
            this.autoResume = autoResume;
            this.callBack = callBack;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (handler.isStopped()) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                long existing;
                synchronized (sFileLock) {
                    existing = autoResume && target.isFile() ? target.length() : 0;
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (existing > 0) {
                    conn.setRequestProperty("Range", "bytes=" + existing + "-");
                }
                int code = conn.getResponseCode();
                // xUtils 2 itself reports a 416 through onFailure, with an HttpException carrying
                // 416, whereas this stub reports it as success and leaves the existing file as it
                // is.
                if (code == 416) {
                    // The range starts at the end: the file is already complete.
                    postSuccess();
                    return;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    postFailure(new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
                    return;
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                long current = append ? existing : 0;
                long length = conn.getContentLengthLong();
                long total = length > 0 ? current + length : -1;
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                in = conn.getInputStream();
                out = new FileOutputStream(target, append);
                byte[] buffer = new byte[8192];
                long lastPost = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    synchronized (sFileLock) {
                        if (handler.isStopped()) {
                            return;
                        }
                        out.write(buffer, 0, n);
                    }
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    // A fixed 300 ms throttle; xUtils 2 instead spaces onLoading calls by the
                    // callback's own rate setting, which this stub's RequestCallBack cannot set.
                    if (now - lastPost >= LOADING_INTERVAL_MS) {
                        lastPost = now;
                        postLoading(total, current);
                    }
                }
                out.close();
                out = null;
                postLoading(total, current);
                postSuccess();
            } catch (Exception e) {
                postFailure(new HttpException(0, e.getMessage()), e.toString());
            } finally {
                closeQuietly(out);
                closeQuietly(in);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void postLoading(long total, long current) {
            final long t = total > 0 ? total : current;
            final long c = current;
            if (t <= 0) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(t, c, false);
                }
            });
        }

        private void postSuccess() {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<File>(target));
                }
            });
        }

        private void postFailure(final HttpException error, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, msg);
                }
            });
        }

        /** Runs r on the main thread unless the request has been stopped by then. */
        private void post(final Runnable r) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Once the handle is stopped, each queued callback is dropped and nothing
                    // takes its place; xUtils 2's stop() calls the callback's onCancelled, which
                    // this stub never does.
                    if (!handler.isStopped()) {
                        r.run();
                    }
                }
            });
        }

        private static void closeQuietly(java.io.Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
