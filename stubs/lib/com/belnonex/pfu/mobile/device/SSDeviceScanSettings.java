// Stands in for the scanner maker's SDK class SSDeviceScanSettings: what a scan writes (0 JPEG pages,
// 1 one PDF), where, and the feed mode (1: continuous, the scanner waits for more paper after a batch).
package com.belnonex.pfu.mobile.device;

public class SSDeviceScanSettings {
    private int fileFormat;
    private String saveFolderPath;
    private int feedMode;

    public int getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(int fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getSaveFolderPath() {
        return saveFolderPath;
    }

    public void setSaveFolderPath(String saveFolderPath) {
        this.saveFolderPath = saveFolderPath;
    }

    int getFeedMode() {
        return feedMode;
    }

    public void setFeedMode(int feedMode) {
        this.feedMode = feedMode;
    }
}
