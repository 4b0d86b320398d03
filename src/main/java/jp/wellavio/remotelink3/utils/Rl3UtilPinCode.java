/*
 * Splits a PIN string at its first dot into prefix and code, classifies it, and normalises the
 * code to 32 uppercase hex digits, keeping letters past the 28th as strKey for extension codes.
 * The constructors and the static checks all go through update, and the checks then look only at
 * the type and prefix.
 */
package jp.wellavio.remotelink3.utils;

import java.math.BigInteger;

public class Rl3UtilPinCode {
    public enum PINTYPE {
        INVALID,
        NORMAL,
        EXTENSION,
    }

    public PINTYPE orgPinType;
    public String strPrefix;
    public String strPinCode;
    public String strKey;

    public Rl3UtilPinCode(){
        clear();
    }

    public Rl3UtilPinCode(String p){
        update(p);
    }

    public void clear(){
        orgPinType = PINTYPE.INVALID;
        strPrefix = "";
        strPinCode = "";
        strKey = "";
    }

    public void update(String p){
        int cPos;
        // Resetting first means a reused object keeps nothing from the previous input; a null p
        // throws at indexOf.
        clear();
        cPos = p.indexOf(".");
        if( -1 != cPos){
            // Only the code part is uppercased, so the prefix keeps its case and the static checks
            // compare it exactly.
            strPrefix = p.substring(0, cPos);
            strPinCode = p.substring(cPos+1).toUpperCase();
        }
        else {
            strPrefix = "";
            strPinCode = p.toUpperCase();
        }
        // A NORMAL code allows no prefix; a dotted 32-digit input made only of letters A to F
        // falls through and is read as EXTENSION instead.
        if( strPinCode.matches("^[0-9A-F]{32}") && 32 == strPinCode.length() && -1 == cPos ) {
            orgPinType = PINTYPE.NORMAL;
        }
        else if( strPinCode.matches("^[A-Z]{28,}") && 28 <= strPinCode.length() ){
            orgPinType = PINTYPE.EXTENSION;
            strKey = strPinCode.substring(28);
            strPinCode = strPinCode.substring(0, 28);
            // Read the 28 letters as a base-26 number
            BigInteger bi = BigInteger.valueOf(0);
            for( int i = 0; i < strPinCode.length(); ++i) {
                int pp = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(strPinCode.charAt(i));
                bi = bi.multiply(BigInteger.valueOf(26)).add(BigInteger.valueOf(pp));
            }
            // 26^28 exceeds 2^128: twenty-eight Z letters give bitLength 132 and are rejected,
            // while B followed by 27 A letters gives 26^27 with bitLength 127.
            if( 128 < bi.bitLength() ) {
                orgPinType = PINTYPE.INVALID;
                strPinCode = "";
                strKey = "";
            }
            if( PINTYPE.EXTENSION == orgPinType ) {
                // Rewrite the value as 32 hex digits
                strPinCode = "";
                // A fixed 32 steps pad with leading zeros, so 28 A letters give 32 zeros.
                for( int i = 0; i < 32; ++i ){
                    int pp = bi.mod(BigInteger.valueOf(16)).intValue();
                    strPinCode = String.format("%X", pp) + strPinCode;
                    bi = bi.divide(BigInteger.valueOf(16));
                }
            }
        }
        else {
            strPinCode = "";
        }
        Rl3DebugPrint.System(p);
        Rl3DebugPrint.System("  orgPinType : " + orgPinType);
        Rl3DebugPrint.System("  strPrefix  : " + strPrefix);
        Rl3DebugPrint.System("  strPinCode : " + strPinCode);
        Rl3DebugPrint.System("  strKey     : " + strKey);
    }

    public static boolean isLimitTimePinCode(String p){
        Rl3UtilPinCode pin = new Rl3UtilPinCode(p);
        if( PINTYPE.EXTENSION == pin.orgPinType &&
                pin.strPrefix.equals("RLFT")){
            return true;
        }
        return false;
    }

    public static boolean isLimitDevicePinCode(String p){
        Rl3UtilPinCode pin = new Rl3UtilPinCode(p);
        if( PINTYPE.EXTENSION == pin.orgPinType &&
                pin.strPrefix.equals("RLFD")){
            return true;
        }
        return false;
    }

    public static boolean isNormalPinCode(String p){
        Rl3UtilPinCode pin = new Rl3UtilPinCode(p);
        return PINTYPE.NORMAL == pin.orgPinType;
    }
}
