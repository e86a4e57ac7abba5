/*
 * Stand-in for the DM billing SDK ConfigDecryptor: the billing config it decodes is hidden
 * (encrypted) and is not decoded here. decrypt always throws, so ConfigLoader reports its own
 * error and SMS billing ends unpaid. Written from the project's caller (ConfigLoader).
 */
package cn.evnefen.dmbillsdk;

public class ConfigDecryptor {

    private ConfigDecryptor() {
    }

    public static String decrypt(String content, String key) throws Exception {
        throw new Exception("the billing config cannot be decoded here");
    }
}
