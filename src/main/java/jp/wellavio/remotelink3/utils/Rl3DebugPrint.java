/*
 * Gates console debug output behind one static flag that every caller shares.
 */
package jp.wellavio.remotelink3.utils;

public class Rl3DebugPrint {
    public static boolean sDebugFlag = false;

    /**
     * Returns the previous value so a caller can restore it afterwards.
     */
    public static boolean setDebugFlag(boolean flag) {
        boolean oldflag = sDebugFlag;
        sDebugFlag = flag;
        return oldflag;
    }

    public static void System(String msg) {
        if(sDebugFlag) {
            System.out.println(msg);
        }
    }
}
