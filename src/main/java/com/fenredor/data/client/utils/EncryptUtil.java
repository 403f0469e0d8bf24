package com.fenredor.data.client.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The questionnaire cipher: AES/ECB/PKCS5Padding keyed with the first 16 bytes of the key
 * string in UTF-8. The questionnaire server uses the same.
 */
public class EncryptUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] doFinal(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // A key string of fewer than 16 UTF-8 bytes makes SecretKeySpec throw
        // IllegalArgumentException; bytes past the 16th are ignored.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), 0, 16, "AES"));
        return cipher.doFinal(data);
    }
}
