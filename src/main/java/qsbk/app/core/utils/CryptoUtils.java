package qsbk.app.core.utils;

/**
 * Decryption of the app's encrypted remote configuration. That configuration stays encrypted in
 * this build: decrypt always refuses, and its caller falls back to the configured hosts.
 */
public class CryptoUtils {

    /**
     * Refuses with an exception; nothing is decrypted.
     */
    public static byte[] decrypt(byte[] key, byte[] data, String iv) throws Exception {
        throw new UnsupportedOperationException("encrypted configuration is not decoded in this build");
    }
}
