/*
 * Converts bytes to lowercase hex text and back, two characters per byte with the high nibble
 * first, using HEX_CHAR_TABLE for encoding and character arithmetic for decoding.
 */
package vng.com.gtsdk.gtpaymentkit.helper;

import java.util.Locale;

public class HexStringUtil {
    static final byte[] HEX_CHAR_TABLE = {
            (byte)'0', (byte)'1', (byte)'2', (byte)'3',
            (byte)'4', (byte)'5', (byte)'6', (byte)'7',
            (byte)'8', (byte)'9', (byte)'a', (byte)'b',
            (byte)'c', (byte)'d', (byte)'e', (byte)'f'
    };
    public static String byteArrayToHexString(byte[] raw) {
        byte[] hex = new byte[2 * raw.length];
        int index = 0;
        for (byte b : raw) {
            // Masking with 0xFF stops sign extension, so the byte -1 becomes 255 and encodes as
            // "ff" and not as a negative index.
            int v = b & 0xFF;
            hex[index ++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index ++] = HEX_CHAR_TABLE[v & 0xF];
        }

        return new String(hex);
    }

    public static byte[] hexStringToByteArray(String hex) {
        String temp =  hex.toLowerCase(Locale.ENGLISH);
        // The length is halved and rounded down, so a trailing unpaired character is ignored.
        byte[] out = new byte[temp.length() / 2];
        int pos = 0;
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) temp.charAt(pos++);
            byte c1 = (byte) temp.charAt(pos++);
            // Characters above '9' are letters, and subtracting 87 maps 'a' (97) to 10. For
            // example, "1f" gives 1 and 102 - 87 = 15, then 1 * 16 + 15 = 31.
            out[i] = (out[i] > HEX_CHAR_TABLE[9] ? ((byte) (out[i] - 87)) : ((byte) (out[i] - '0')));
            c1 = (c1 > HEX_CHAR_TABLE[9] ? ((byte) (c1 - 87)) : ((byte) (c1 - '0')));
            out[i] = ((byte) (out[i] * 16 + c1));
        }
        return out;
    }
}
