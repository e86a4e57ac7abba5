package com.lorlaro.common;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

    /**
     * Returns the MD5 of the UTF-8 bytes of str as 32 lowercase hex characters.
     */
    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // High nibble, then low nibble. Masking with 0xf drops the sign extension of
                // negative bytes, so every byte gives exactly two digits.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null str also ends here, as a RuntimeException wrapping the NullPointerException.
            throw new RuntimeException(e);
        }
    }
}
