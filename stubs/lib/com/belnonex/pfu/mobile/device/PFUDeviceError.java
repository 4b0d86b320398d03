// Stands in for the scanner maker's SDK result of its device calls (search, connect, scan, ...):
// 0 is success; the others are the SDK's API error codes (0xA001-0xA009).
package com.belnonex.pfu.mobile.device;

public class PFUDeviceError {
    static final int OK = 0;
    static final int OTHER_DEVICE_CONNECTED = 0xA001;
    static final int PARAMETER = 0xA002;
    static final int NOT_CONNECTED = 0xA003;
    static final int SEQUENCE = 0xA004;
    static final int SCANNING = 0xA005;
    static final int INVALID_SAVE_FOLDER = 0xA006;
    static final int SAVE_PDF_FILE = 0xA007;
    static final int INVALID_PASSWORD = 0xA008;
    static final int SEARCH_FAILED = 0xA009;

    private final int errorCode;

    PFUDeviceError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
