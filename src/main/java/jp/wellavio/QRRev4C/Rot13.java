/*
 * Hands the string to TouClientUtility.rot13 and returns its result.
 */
package jp.wellavio.QRRev4C;

import jp.co.wellavio.touclientlibrary.utlility.TouClientUtility;

/**
 * ROT13変換 (TouClientUtility.rot13と同じ)
 */
public class Rot13 {

    public static String main(String str) {
        return TouClientUtility.rot13(str);
    }
}
