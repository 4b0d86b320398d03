// Stands in for the scanner maker's SDK class SSDeviceConnectionError, sent with the
// PfuDeviceFailToConnect broadcast: 1 device in use, 2 wrong password, 4 bad network, 5 software error.
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

public class SSDeviceConnectionError implements Serializable {
    private static final long serialVersionUID = 1L;
    static final int DEVICE_USED = 1;
    static final int WRONG_PASSWORD = 2;
    static final int BAD_NETWORK_CONNECTION = 4;
    static final int UNEXPECTED_SW_ERROR = 5;

    private final int errorCode;

    SSDeviceConnectionError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
