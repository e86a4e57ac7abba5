/*
 * Stand-in for xUtils 2 BitmapUtils: shows a loading image, then loads the bitmap of an http(s)
 * URL or a file path in the background (memory cache, optional disk cache of downloads) and sets
 * it on the view on the main thread; the failed image when the uri is empty or loading fails. A
 * view reused by an adapter only ever gets the image of its latest display call. Written from the
 * project's callers.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an http(s) URL or a file path into a view on a pool of three threads. Decoded bitmaps go
 * into a memory cache sized by byte count, and, unless the disk cache is turned off, downloaded
 * bytes are kept in an MD5-named file under the app cache dir. A per-view latest-request map drops
 * stale results, so a view reused by an adapter shows only the image of its newest display call.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService sExecutor;
    private static final LruCache<String, Bitmap> sMemoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
    /** The latest request of each view (main thread only); older results for the view are dropped. */
    private static final Map<View, Object> sLatestRequest = new WeakHashMap<View, Object>();

    private final Context context;
    private int loadingImageResId = 0;
    private int loadFailedImageResId = 0;
    private boolean diskCacheEnabled = true;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImageResId = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImageResId = resId;
        return this;
    }

    public void clearMemoryCache() {
        sMemoryCache.evictAll();
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /**
     * The loading and failed images are taken now, so reconfiguring this instance for the next
     * call does not change this one.
     */
    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        if (container == null) {
            return;
        }
        Drawable loading = config != null ? config.getLoadingDrawable() : getDrawable(loadingImageResId);
        // When a BitmapDisplayConfig is passed, no load-failed drawable is used, so an empty uri
        // shows the config's loading drawable and a failed load leaves that drawable in place;
        // xUtils shows the config's load-failed drawable in both cases.
        Drawable failed = config != null ? null : getDrawable(loadFailedImageResId);
        if (uri == null || uri.length() == 0) {
            sLatestRequest.remove(container);
            setDrawable(container, failed != null ? failed : loading);
            return;
        }
        Bitmap cached = sMemoryCache.get(uri);
        if (cached != null) {
            sLatestRequest.remove(container);
            setDrawable(container, new BitmapDrawable(context.getResources(), cached));
            return;
        }
        setDrawable(container, loading);
        LoadTask task = new LoadTask(container, uri, failed);
        sLatestRequest.put(container, task);
        getExecutor().execute(task);
    }

    private static synchronized ExecutorService getExecutor() {
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(3);
        }
        return sExecutor;
    }

    private Drawable getDrawable(int resId) {
        return resId != 0 ? context.getResources().getDrawable(resId) : null;
    }

    private static void setDrawable(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    private class LoadTask implements Runnable {
        private final WeakReference<View> viewRef;
        private final String uri;
        private final Drawable failed;
        private final boolean useDiskCache;

        LoadTask(View view, String uri, Drawable failed) {
            this.viewRef = new WeakReference<View>(view);
            this.uri = uri;
            this.failed = failed;
            this.useDiskCache = diskCacheEnabled;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                bitmap = sMemoryCache.get(uri);
                if (bitmap == null) {
                    bitmap = load();
                    if (bitmap != null) {
                        sMemoryCache.put(uri, bitmap);
                    }
                }
            } catch (Throwable e) {
                // Includes OutOfMemoryError of a too large image: shown as a failed load.
                Log.w(TAG, "load " + uri + " failed: " + e);
            }
            final Bitmap result = bitmap;
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    View view = viewRef.get();
                    if (view == null || sLatestRequest.get(view) != LoadTask.this) {
                        return;
                    }
                    sLatestRequest.remove(view);
                    if (result != null) {
                        setDrawable(view, new BitmapDrawable(context.getResources(), result));
                    } else if (failed != null) {
                        setDrawable(view, failed);
                    }
                }
            });
        }

        private Bitmap load() throws Exception {
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                return decode(null, uri);
            }
            File cacheFile = null;
            if (useDiskCache) {
                File dir = new File(context.getCacheDir(), "xBitmapCache");
                dir.mkdirs();
                cacheFile = new File(dir, md5(uri));
                if (cacheFile.isFile()) {
                    Bitmap bitmap = decode(null, cacheFile.getAbsolutePath());
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            }
            byte[] data = downloadBytes();
            if (data == null) {
                return null;
            }
            Bitmap bitmap = decode(data, null);
            if (bitmap != null && cacheFile != null) {
                File tmp = new File(cacheFile.getPath() + ".tmp");
                FileOutputStream out = new FileOutputStream(tmp);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                tmp.renameTo(cacheFile);
            }
            return bitmap;
        }

        private byte[] downloadBytes() throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        }

        /** Decodes data, or else the file at path, scaled down by powers of 2 to about the screen size. */
        private Bitmap decode(byte[] data, String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (data != null) {
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } else {
                BitmapFactory.decodeFile(path, options);
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int max = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 1);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            if (data != null) {
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
            return BitmapFactory.decodeFile(path, options);
        }
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
