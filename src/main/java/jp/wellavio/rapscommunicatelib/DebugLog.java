/*
 * Static logging wrapper that forwards each message to Timber; isDebug always returns true, so
 * whether anything is printed depends only on the trees that setDebugEnabled plants or removes.
 */
package jp.wellavio.rapscommunicatelib;

import timber.log.Timber;

/**
 * ログの出力を管理する
 */
public class DebugLog {
    public static final String TAG = "RapsCommunicateLib";
    private static boolean isDebug() {
        return true;
    }

    public static void setDebugEnabled(boolean isDebug) {
        if(isDebug) {
            // Planting only when no tree exists stops repeated enable calls from printing each
            // message twice.
            if(Timber.treeCount() == 0) {
                Timber.plant(new Timber.DebugTree());
            }
        } else {
            // Removes every planted Timber tree, including any planted outside this class.
            Timber.uprootAll();
        }
    }

    public static void d(String message){
        if(isDebug()){
            Timber.d(message);
        }
    }

    public static void e(String message){
        if(isDebug()){
            Timber.e(message);
        }
    }

    public static void i(String message){
        if(isDebug()){
            Timber.i(message);
        }
    }

    public static void w(String message){
        if(isDebug()){
            Timber.w(message);
        }
    }

    /**
     * Logs the throwable at warning level, not error.
     */
    public static void printStackTrace(Throwable th){
        if(isDebug()){
            Timber.w(th);
        }
    }
}
