/*
 * Verifies that a permission is declared with signature protection by a package signed with the
 * expected SHA-256 certificate. It resolves the permission to its declaring package. It then uses
 * the platform signing-certificate check on Android P and later, or PkgCert.hash on older
 * releases; an unknown permission gives false.
 */
package jp.wellavio.remotelinkfiles.utils.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.util.Log;

public class SigPerm {
    public static boolean test(Context ctx, String perm, String fingerprint) {
        PackageManager pm;
        PermissionInfo info;
        String pkg;

        if(fingerprint == null){
            return false;
        }

        fingerprint = fingerprint.replaceAll(" ", "");

        try{
            pm = ctx.getPackageManager();

            info = pm.getPermissionInfo(perm, PackageManager.GET_META_DATA);
            pkg = info.packageName;
            Log.i("debug", ">>>> : " + pkg);
            // Because this is an equality test, a protection level that combines signature with
            // other flags is rejected, as are normal and dangerous levels.
            if (info.protectionLevel != PermissionInfo.PROTECTION_SIGNATURE) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return pm.hasSigningCertificate(pkg, hex2Bytes(fingerprint),
                        PackageManager.CERT_INPUT_SHA256);
            } else {
                // Before P this is a case-sensitive match against uppercase hex, so the expected
                // fingerprint must be uppercase.
                return fingerprint.equals(PkgCert.hash(ctx, pkg));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static byte[] hex2Bytes(String src) {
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
