/*
 * Part of the stand-in for the app's backend server (see StoryServer), used for runs and tests
 * here: the placeholder files it serves, made in memory. Images are plain coloured JPEG/PNG
 * pictures (java.awt, headless), the book sound files are valid but silent MP3s, and each book
 * is a password zip (zip4j, standard ZipCrypto) holding images/0.jpg .. images/(N-1).jpg,
 * time.txt and music/fg.mp3, music/bg.mp3.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class Media {

    /** 每页的秒数 */
    public static final float PAGE_SECONDS = 4f;
    /** zip 里所有条目的修改时间 (固定, 所以同一本书的 zip 长度不变) */
    private static final long ENTRY_TIME = 1388534400000L;

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    /**
     * 一张纯色图片, 颜色由 seed 决定, 中间画 dots 个白点 (书页用它表示页码).
     * format 为 "jpg" 或 "png".
     */
    public static byte[] image(String seed, int width, int height, int dots, String format) throws IOException {
        int h = seed.hashCode();
        Color bg = new Color(80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f));
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, width, height);
        g.setColor(bg.darker());
        int border = Math.max(2, Math.min(width, height) / 20);
        g.fillRect(0, 0, width, border);
        g.fillRect(0, height - border, width, border);
        g.fillRect(0, 0, border, height);
        g.fillRect(width - border, 0, border, height);
        g.setColor(Color.WHITE);
        int d = Math.max(4, Math.min(width, height) / 10);
        int total = dots * d + (dots - 1) * d / 2;
        int x = (width - total) / 2;
        for (int i = 0; i < dots; i++) {
            g.fillOval(x + i * (d + d / 2), (height - d) / 2, d, d);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png".equals(format) ? "png" : "jpg", out);
        return out.toByteArray();
    }

    /**
     * 无声的 MP3: MPEG-2 Layer III, 16 kHz, 8 kbit/s, 单声道; 每帧 36 字节 (4 字节帧头, 其余为 0,
     * 即 main data 为空的静音帧), 576 个采样 = 36 ms.
     */
    public static byte[] silentMp3(float seconds) {
        int frames = (int) Math.ceil(seconds * 1000 / 36f);
        byte[] out = new byte[frames * 36];
        for (int i = 0; i < frames; i++) {
            out[i * 36] = (byte) 0xFF;
            out[i * 36 + 1] = (byte) 0xF3;
            out[i * 36 + 2] = (byte) 0x18;
            out[i * 36 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** time.txt: 每页开始的秒数, 逗号分隔, 个数 = 页数 (ReadPageActivity.getTime) */
    public static String timeText(int pages) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(i * PAGE_SECONDS);
        }
        return sb.toString();
    }

    /** 书的密码: MD5(bookId + zipName), 小写十六进制 */
    public static String password(String bookId, String zipName) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((bookId + zipName).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 一本书的加密 zip */
    public static byte[] bookZip(String bookId, String zipName, int pages) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes, password(bookId, zipName).toCharArray());
        for (int i = 0; i < pages; i++) {
            put(zip, "images/" + i + ".jpg", image("book" + bookId + "/" + i, 640, 400, i + 1, "jpg"));
        }
        put(zip, "time.txt", timeText(pages).getBytes(StandardCharsets.UTF_8));
        put(zip, "music/fg.mp3", silentMp3(pages * PAGE_SECONDS));
        put(zip, "music/bg.mp3", silentMp3(2 * PAGE_SECONDS));
        zip.close();
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipParameters p = new ZipParameters();
        p.setFileNameInZip(name);
        p.setCompressionMethod(CompressionMethod.DEFLATE);
        p.setEncryptFiles(true);
        p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        p.setLastModifiedFileTime(ENTRY_TIME);
        zip.putNextEntry(p);
        zip.write(data);
        zip.closeEntry();
    }
}
