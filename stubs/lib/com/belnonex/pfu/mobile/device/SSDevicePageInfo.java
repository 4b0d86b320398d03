// Stands in for the scanner maker's SDK class SSDevicePageInfo, sent with the SSDeviceDidScanPage
// broadcast: the files saved for one sheet (null for a side not saved) and the sheet's number.
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

public class SSDevicePageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String filePathFront;
    private final String filePathBack;
    private final boolean blankFront;
    private final boolean blankBack;
    private final int pageNumber;

    SSDevicePageInfo(String filePathFront, String filePathBack, boolean blankFront, boolean blankBack, int pageNumber) {
        this.filePathFront = filePathFront;
        this.filePathBack = filePathBack;
        this.blankFront = blankFront;
        this.blankBack = blankBack;
        this.pageNumber = pageNumber;
    }

    public String getFilePathFront() {
        return filePathFront;
    }

    public String getFilePathBack() {
        return filePathBack;
    }

    public boolean getBlankFront() {
        return blankFront;
    }

    public boolean getBlankBack() {
        return blankBack;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
