// Stands in for the scanner maker's SDK class SSDeviceScanningError, sent with the
// SSDeviceDidErrorDuringScan broadcast (1 paper jam ... 14 battery temperature, 0x100/0x101 software
// and hardware errors).
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

public class SSDeviceScanningError implements Serializable {
    private static final long serialVersionUID = 1L;
    static final int PAPER_JAM = 1;
    static final int TOP_COVER_OPEN = 2;
    static final int DOCUMENT_FEEDER_EMPTY = 3;
    static final int INVALID_SAVE_FOLDER = 4;
    static final int NOT_ENOUGH_MEMORY = 5;
    static final int NO_DISK_SPACE = 6;
    static final int FILE_SIZE_LIMIT = 7;
    static final int BAD_NETWORK_CONNECTION = 8;
    static final int A3_CARRIER_SHEET_DETECTED = 9;
    static final int SAVE_IMAGE = 10;
    static final int ALL_BLANK_PAPER = 12;
    static final int EMERGENCY_STOP = 13;
    static final int BATTERY_TEMPERATURE = 14;
    static final int UNEXPECTED_SW_ERROR = 0x100;
    static final int UNEXPECTED_HW_ERROR = 0x101;

    private final int errorCode;

    SSDeviceScanningError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
