package com.lorlaro.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码的加解密 (AES with a built-in key). The encrypted bytes are stored as hex.
 */
public class SecrityCrypt {
    /**
     * PKCS5Padding pads to a multiple of 16 bytes: a 5-byte text encrypts to 16 bytes, and a
     * 16-byte text to 32.
     */
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "lorlaro.pwd.key!".getBytes();

    private SecretKeySpec keySpec;

    public SecrityCrypt() {
        keySpec = new SecretKeySpec(KEY, "AES");
    }

    public byte[] encrypt(String text) throws Exception {
        // A new Cipher on each call, so calls from several threads share no cipher state.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    /**
     * @param hex the text written by bytesToHex(encrypt(...))
     */
    public byte[] decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(hexToBytes(hex));
    }

    /**
     * Lowercase hex of data; "" for null.
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        // An odd length drops the last hex digit. A non-hex pair throws NumberFormatException.
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            // parseInt gives 0..255, and the cast wraps 128..255 to negative bytes, e.g. "ff"
            // becomes -1.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
