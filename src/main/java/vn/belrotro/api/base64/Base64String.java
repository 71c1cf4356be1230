package vn.belrotro.api.base64;

import java.util.Base64;

/**
 * Standard Base64 (padded, no line breaks) of byte arrays, as text.
 */
public class Base64String {

    public static String encodeBase64String(byte[] source) {
        return Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decodeBase64(String source) {
        return Base64.getDecoder().decode(source);
    }
}
