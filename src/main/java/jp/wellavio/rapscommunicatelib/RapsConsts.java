/*
 * Shared constants for the RAPS client: an exception text prefix, the command kinds, and a
 * four-byte delimiter.
 */
package jp.wellavio.rapscommunicatelib;

/**
 * 定数
 */
public class RapsConsts {

    public static final String RapsException = "Raps : ";

    // コマンドのリクエスト種別
    public enum RequestType {
        /**
         * Each constant name equals the type attribute written by the matching request data class.
         */
        getinfo,
        auth,
        disconnect,
        getsharelist,
        getdir,
        find,
        mkdir,
        getmminfo,
        copy,
        move,
        delete,
        download,
        upload,
        geturl,
        disableurl,
        getresizedimage
    }

    /**
     * 区切り文字
     * バイナリの場合、FEFF0D0A の順番で並ぶ
     */
    public static final byte[] KUGIRIMOJI = {(byte) 0xFE, (byte) 0xFF, 0x0D, 0x0A};
}
