package com.lorlaro.common;

/**
 * Base64 解码 (android.util.Base64 with DEFAULT flags).
 */
public class Base64 {

    /**
     * DEFAULT accepts line breaks in the input. Malformed input throws IllegalArgumentException.
     */
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
