/*
 * Hashes request data as hex strings. e keys an HMAC-SHA256 with the given key, and AI.jdwp calls
 * it with the game's secret key and the joined values. d is a plain SHA-256 of the data.
 */
package vng.com.gtsdk.core.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import vng.com.gtsdk.gtpaymentkit.helper.HexStringUtil;

/**
 * Request signatures: e is lowercase hex HMAC-SHA256, d is lowercase hex SHA-256, both over UTF-8.
 */
public class nH {
    public static String e(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Both the key and the data are encoded as UTF-8, so the same text gives the same
            // signature on any device charset.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexStringUtil.byteArrayToHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            // Any failure, including the NullPointerException from a null key or data, comes out
            // as an unchecked RuntimeException, so callers need no try block.
            throw new RuntimeException(ex);
        }
    }

    public static String d(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexStringUtil.byteArrayToHexString(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
