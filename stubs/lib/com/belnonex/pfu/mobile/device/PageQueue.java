// Stands in for the scanner maker's SDK class PageQueue that PdfBuilder feeds its writer from: the
// page images waiting to go into the PDF, the ones already added and kept on disk, and the thread's
// started / cancelled flags.
package com.belnonex.pfu.mobile.device;

import java.util.LinkedList;

class PageQueue {
    volatile boolean started;
    volatile boolean cancelled;
    final LinkedList<String> waitList = new LinkedList<>();
    final LinkedList<String> savedList = new LinkedList<>();

    void clearList(LinkedList<String> list) {
        list.clear();
    }
}
