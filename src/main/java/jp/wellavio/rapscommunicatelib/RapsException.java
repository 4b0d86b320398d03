/*
 * Exception that carries a numeric result code and whether that code counts as a lost connection.
 * Both int constructors store the code and get the disconnected flag from checkDisconnected; the
 * Context one takes its message from ResultCode.getMsg, and the other uses the code as text. The
 * String constructor records RESULT_ERR_MANUAL and is never treated as disconnected.
 */
package jp.wellavio.rapscommunicatelib;

import android.content.Context;

import jp.wellavio.rapscommunicatelib.response.ResultCode;

public class RapsException extends Exception {
    public static final int RESULT_ERR_MANUAL = -1;
    private final int errCode;
    private final boolean disconnected;

    public RapsException(int no) {
        super(String.valueOf(no));
        this.errCode = no;
        this.disconnected = checkDisconnected(this.errCode);
    }

    public RapsException(Context context, int no) {
        super(ResultCode.getMsg(context, no));
        this.errCode = no;
        this.disconnected = checkDisconnected(this.errCode);
    }

    public RapsException(String str) {
        super(str);
        this.errCode = RESULT_ERR_MANUAL;
        this.disconnected = false;
    }

    public int getErrorCode() {
        return errCode;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    /**
     * Codes -1, 0 and 256 through 268 return false; any other code, such as 255 or 269, returns
     * true.
     */
    private boolean checkDisconnected(int no) {
        switch(no) {
            case RESULT_ERR_MANUAL:
                // 手動での切断によるエラー
            case 0:
            case 256:
            case 257:
            case 258:
            case 259:
            case 260:
            case 261:
            case 262:
            case 263:
            case 264:
            case 265:
            case 266:
            case 267:
            case 268:
                // 切断扱いにしないコード
                return false;

            default:
                return true;
        }
    }
}
