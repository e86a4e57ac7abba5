package com.lorlaro.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * 公共工具类
 */
public class Utils {
    private static final String TAG = "Utils";
    /** 两次点击的最小间隔(毫秒) */
    private static final long DOUBLE_CLICK_TIME = 500;
    /**
     * Shared by every caller, so a click on one button also blocks a click on any other within the
     * interval.
     */
    private static long lastClickTime = 0;

    /**
     * Builds the POST body of a server command as flat JSON: {"cmd":"&lt;cmd&gt;","k1":"v1",...}.
     * Every value is a JSON string; null becomes "".
     */
    public static String joinStringBuffer(String cmd, Map<String, String> params) {
        JsonObject json = new JsonObject();
        json.addProperty("cmd", cmd == null ? "" : cmd);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null keys are skipped; a HashMap allows one.
                if (entry.getKey() == null) {
                    continue;
                }
                // A params entry named "cmd" replaces the cmd added above, since addProperty
                // overwrites an existing key.
                json.addProperty(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return new Gson().toJson(json);
    }

    /**
     * 删除文件或目录(包括目录下的所有内容)
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or missing permission. The directory then
            // stays, because delete fails on a non-empty directory.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        // Children go first because File.delete fails on a non-empty directory. The result is not
        // checked.
        file.delete();
    }

    /**
     * Deletes the files under dir that the filter accepts. Accepted directories are walked into
     * but not removed themselves.
     */
    public static void deleteFile(File dir, FileFilter filter) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (!dir.isDirectory()) {
            // A null filter deletes a plain file passed in directly.
            if (filter == null || filter.accept(dir)) {
                dir.delete();
            }
            return;
        }
        // Only accepted entries are visited, so a rejected directory is skipped with all its
        // contents. A null filter lists every entry, which deletes all files but keeps the
        // directories.
        File[] files = dir.listFiles(filter);
        if (files != null) {
            for (File f : files) {
                deleteFile(f, filter);
            }
        }
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Requires connected, not just connecting. This does not show that a server is reachable.
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型名称, e.g. "WIFI" or "mobile"; null when there is no active network.
     */
    public static String getNetWorkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? null : info.getTypeName();
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest sets none.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 比较版本号: part by part, numeric parts as numbers ("1.10" is after "1.9"), a missing part as 0.
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\."), b = v2.split("\\.");
        // A missing part counts as "0", so "1.0" equals "1". A null argument throws
        // NullPointerException.
        for (int i = 0; i < a.length || i < b.length; i++) {
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            // BigInteger lets long numeric parts be compared without overflow. A mixed pair such
            // as "2" against "rc" falls back to String order.
            int c = isInteger(x) && isInteger(y) ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * DES/ECB/PKCS5Padding 加密, 结果为 Base64 (NO_WRAP). Returns "" on failure.
     */
    public static String encryptDES(String data, String key) {
        try {
            // DES uses the first 8 key bytes. A key shorter than 8 bytes throws
            // InvalidKeyException, which is caught and gives "".
            DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(spec));
            byte[] out = cipher.doFinal(data.getBytes("UTF-8"));
            // NO_WRAP gives one line. For example, 5 data bytes pad to 8 and encode to 12
            // characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.d(TAG, "encryptDES error: " + e.getMessage());
            return "";
        }
    }

    /**
     * 修改文件权限, errors are ignored.
     */
    public static void chmod(String mode, String path) {
        try {
            // exec does not wait for the process, so a chmod that fails after starting is not
            // noticed.
            Runtime.getRuntime().exec(new String[] { "chmod", mode, path });
        } catch (Exception e) {
            Log.d(TAG, "chmod error: " + e.getMessage());
        }
    }

    /**
     * 验证手机号码 (11 digits starting with 1); false for null.
     */
    public static boolean checkPhoneNumber(String phone) {
        // A 1, a second digit from 3 to 9, then nine more digits: 11 in all.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 当天日期 yyyy-MM-dd, comparable as a String.
     */
    public static String stringToDateFormat() {
        // Locale.US keeps ASCII digits whatever the device locale. Zero-padded fields make String
        // order match date order. The date uses the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * 防止按钮连续点击: true when the previous click was less than 500 ms ago.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long diff = time - lastClickTime;
        // diff > 0 lets a click through after the clock is set back. The first call always passes
        // because lastClickTime starts at 0.
        if (0 < diff && diff < DOUBLE_CLICK_TIME) {
            return true;
        }
        // Only accepted clicks move the mark, so taps inside the interval do not extend it.
        lastClickTime = time;
        return false;
    }

    /**
     * 生成带倒影的图片; null for a null bitmap.
     */
    public static Bitmap createReflectedImage(Bitmap originalImage) {
        if (originalImage == null) {
            return null;
        }
        // The reflection starts this many pixels below the image.
        final int reflectionGap = 4;
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        // Flipped lower half. height - height / 2 keeps the middle row for odd heights, e.g. 101
        // gives rows 50..100, 51 rows.
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width,
                height - height / 2, matrix, false);
        // Original plus half its height, e.g. 100×100 gives 100×150.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height + height / 2,
                Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, height, 0,
                bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff,
                TileMode.CLAMP);
        paint.setShader(shader);
        // DST_IN keeps the drawn pixels and scales their alpha by the gradient's, from 0x70 at the
        // top of the reflection down to 0.
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);
        // The flipped copy is only needed for drawing. The original bitmap stays with the caller.
        reflectionImage.recycle();
        return bitmapWithReflection;
    }

    /**
     * Drawable 转 Bitmap
     */
    public Bitmap drawable2Bitmap(Drawable drawable) {
        // Returns the drawable's own bitmap, not a copy.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The intrinsic size is -1 for drawables that have none. Using at least 1 px keeps
        // createBitmap from throwing on a non-positive size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 保存数据到缓存目录下的文件 name
     */
    public static void saveCache(Context context, String data, String name) {
        File file = ZipFileUtils.getFileName(context.getCacheDir().getAbsolutePath(), name);
        Cache.writeCacheData(file.getAbsolutePath(), data);
    }

    /**
     * 读取缓存; null when there is none.
     */
    public static String getCache(Context context, String name) {
        File file = ZipFileUtils.getFileName(context.getCacheDir().getAbsolutePath(), name);
        return Cache.getCacheData(file.getAbsolutePath());
    }

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 保存图片, as PNG for a .png path and JPEG otherwise. Errors are logged.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return;
        }
        // The extension is matched case-insensitively. Anything else, including no extension,
        // gives JPEG.
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Quality 100; PNG ignores this value. The boolean result is not checked.
            bitmap.compress(format, 100, fos);
            fos.flush();
        } catch (Exception e) {
            Log.d(TAG, "saveBitmap error: " + e.getMessage());
        } finally {
            // Also runs when opening failed and fos is still null.
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * 是否为整数
     */
    public static boolean isInteger(String str) {
        // An optional minus sign, then digits only, so "+1", "1.0" and "" are rejected.
        return str != null && str.matches("^-?\\d+$");
    }

    /**
     * 是否有SD卡
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
