package com.lorlaro.zlib;

import android.util.Log;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.IOUtils;

/**
 * 解压书籍压缩包 (password-protected zip) with zip4j.
 */
public class Zlib {
    private static final String TAG = "Zlib";

    /**
     * Extracts the first count entries of the comma-separated fileList (e.g.
     * "music/fg.mp3,music/bg.mp3") from zip into outDir. Each entry is written under its own file
     * name directly in outDir (music/fg.mp3 becomes outDir/fg.mp3), which is where
     * ReadPageActivity reads it.
     *
     * @return 0 on success, -1 when the zip or an entry cannot be read
     */
    public static int extractFileList(String zip, String outDir, String fileList, int count,
            String pwd) {
        // A null or empty password opens the zip without one.
        ZipFile zipFile = (pwd == null || pwd.length() == 0) ? new ZipFile(zip)
                : new ZipFile(zip, pwd.toCharArray());
        try {
            new File(outDir).mkdirs();
            // A null fileList throws inside the try and so returns -1.
            String[] names = fileList.split(",");
            // Asking for more entries than are listed is capped at the list's length.
            int n = Math.min(count, names.length);
            for (int i = 0; i < n; i++) {
                String name = names[i].trim();
                // The name must match the entry's path in the zip exactly once trimmed.
                FileHeader header = zipFile.getFileHeader(name);
                if (header == null) {
                    Log.i(TAG, "entry not found: " + name);
                    // Entries extracted before the missing one stay in outDir.
                    return -1;
                }
                // Two entries with the same file name in different folders write the same file,
                // and the later one is kept.
                zipFile.extractFile(header, outDir, new File(name).getName());
            }
            return 0;
        } catch (Exception e) {
            Log.i(TAG, "extract error: " + e.getMessage());
            return -1;
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
    }
}
