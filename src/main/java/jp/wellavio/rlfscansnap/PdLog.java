package jp.wellavio.rlfscansnap;

import timber.log.Timber;

/**
 * Debug log of the scanner screens.
 */
public final class PdLog {
    private PdLog() {
    }

    public static void i(String tag, String msg) {
        Timber.tag(tag).i(msg);
    }

    public static void i(String msg) {
        Timber.i(msg);
    }
}
