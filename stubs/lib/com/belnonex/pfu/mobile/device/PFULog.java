// Stands in for the scanner maker's SDK logger PFULog that its PDF writer (ImagePdfWriter,
// PdfBuilder) logs through: level 2 is an error, others are debug lines; all go to android.util.Log.
package com.belnonex.pfu.mobile.device;

import android.util.Log;

class PFULog {
    private static final PFULog INSTANCE = new PFULog();

    static PFULog getInstance() {
        return INSTANCE;
    }

    void addLog(String tag, String msg, int level) {
        Log.println(level == 2 ? Log.ERROR : Log.DEBUG, tag.isEmpty() ? "PFULog" : tag, msg);
    }

    void printExceptionLog(Throwable t, int level) {
        Log.println(level == 2 ? Log.ERROR : Log.DEBUG, "PFULog", Log.getStackTraceString(t));
    }
}
