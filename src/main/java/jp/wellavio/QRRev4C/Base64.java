/*
 * Standard Base64 for QR data; decode uses the strict decoder, so line breaks or other
 * non-alphabet bytes end in IOException.
 */
package jp.wellavio.QRRev4C;

import java.io.IOException;

/**
 * QRデータ用のBase64 (java.util.Base64)
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(byte[] source) throws IOException {
        try {
            return java.util.Base64.getDecoder().decode(source);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
