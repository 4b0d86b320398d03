/*
 * Maps a package-name key to a normalized SHA-256 fingerprint and checks an installed package's
 * signing certificate against it. add normalizes and validates a value before storing it, and a
 * second add for the same key replaces the earlier entry. test looks up the entry, then uses the
 * platform signing-certificate check on Android P and later, or PkgCert.test on older releases.
 */
package jp.wellavio.remotelinkfiles.utils.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * パッケージ証明書ホワイトリスト.
 */
public class PkgCertWhitelists {
    private Map<String, String> mWhitelists = new HashMap<String, String>();

    /**
     * ホワイトリスト登録.
     *
     * @param pkg         パッケージ名
     * @param fingerprint 期待するフィンガープリント（SHA-256）
     * @return true:リストに登録した
     */
    public boolean add(String pkg, String fingerprint) {
        if (pkg == null) {
            return false;
        }
        if (fingerprint == null) {
            return false;
        }

        fingerprint = fingerprint.replaceAll(" ", "");

        // After space removal the value must be exactly 64 characters, the hex length of a SHA-256
        // digest; uppercasing keeps it comparable with PkgCert.hash output.
        if(fingerprint.length() != 64){
            return false;
        }

        // 英数大文字にそろえる
        fingerprint = fingerprint.toUpperCase();

        // 正当性チェック(0-9-A-F以外はだめ)
        if (fingerprint.replaceAll("[0-9A-F]+", "").length() != 0) {
            return false;
        }

        mWhitelists.put(pkg, fingerprint);
        return true;
    }

    /**
     * パッケージ証明書チェック.
     *
     * @param ctx コンテキスト
     * @param pkg パッケージ名
     * @param suffix　パッケージ名の接尾辞
     * @return true:OK
     */
    public boolean test(Context ctx, String pkg, String suffix) {
        // The entry is found by pkg plus suffix, but the certificate checked is that of pkg
        // itself, e.g. pkg a.b with suffix .org checks a.b against the a.b.org fingerprint.
        String fingerprint = mWhitelists.get(pkg+suffix);
        if (fingerprint == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ctx.getPackageManager().hasSigningCertificate(pkg, hex2Bytes(fingerprint),
                    PackageManager.CERT_INPUT_SHA256);
        } else {
            return PkgCert.test(ctx, pkg, fingerprint);
        }
    }

    /**
     * Expects the even-length hex stored by add, so 64 characters give 32 bytes; each pair is high
     * nibble times 16 plus low nibble, e.g. 1F gives 31.
     */
    private byte[] hex2Bytes(String src) {
        int srcLen = src.length();
        byte[] result = new byte[srcLen / 2];
        for(int i=0; i < srcLen; i+=2) {
            result[i / 2] =
                    (byte)((Character.digit(src.charAt(i),16) << 4) +
                            Character.digit(src.charAt(i + 1),16));
        }
        return result;
    }
}
