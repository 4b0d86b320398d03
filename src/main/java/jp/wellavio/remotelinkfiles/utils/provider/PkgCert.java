/*
 * Computes the SHA-256 fingerprint of an installed package's signing certificate as uppercase hex
 * and compares it with an expected value. hash reads the package's signatures, digests the single
 * signature and hex-encodes it. test only strips spaces from the expected value and then does an
 * exact, case-sensitive string comparison, so a lowercase fingerprint never matches.
 */
package jp.wellavio.remotelinkfiles.utils.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PkgCert {
    /**
     * パッケージ証明書SHA256チェック.
     *
     * @param ctx         コンテキスト
     * @param pkg         パッケージ名
     * @param fingerprint 期待するフィンガープリント
     * @return true:OK
     */
    public static boolean test(Context ctx, String pkg, String fingerprint) {
        if (fingerprint == null) {
            return false;
        }
        // When hash returns null (package not found, or not exactly one signature), null never
        // equals a non-null string, so the result is false.
        return fingerprint.replaceAll(" ", "").equals(hash(ctx, pkg));
    }

    /**
     * パッケージ証明書SHA256取得
     *
     * @param ctx コンテキスト
     * @param pkg パッケージ名
     * @return 成功：SHA256 の文字列 失敗：null
     */
    public static String hash(Context ctx, String pkg) {
        String rtn = null;

        if (pkg == null) {
            return null;
        }
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature[] sig = packageInfo.signatures;
            // A package with zero or several signatures yields null rather than one of them being
            // picked, so such a package never passes test.
            if (sig.length != 1) {
                return null;
            }
            rtn = byte2hex(computeSha256(sig[0].toByteArray()));
            Log.i("Partner", "rtn =" + rtn);
        } catch (PackageManager.NameNotFoundException e) {
            rtn = null;
        }
        return rtn;
    }

    /**
     * 入力 byte 配列を SHA-256 でハッシュ化した結果を返す。
     */
    private static byte[] computeSha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String byte2hex(byte src[]) {
        if (src == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder("");
        for (byte b : src) {
            // %02X on a byte prints its unsigned value, e.g. -1 becomes FF, so the 32 digest bytes
            // always give 64 characters.
            stringBuilder.append(String.format("%02X", b));
        }
        return stringBuilder.toString();
    }
}
