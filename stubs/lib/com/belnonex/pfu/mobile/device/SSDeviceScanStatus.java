// Stands in for the scanner maker's SDK class SSDeviceScanStatus: a scanner's state, sent with the
// SSDeviceScanStatusDidChange broadcast and read through PFUSSDevice.getScanStatus().
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

public class SSDeviceScanStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    static final int DISCONNECTED = 0x1001;
    static final int DISCONNECTING = 0x1002;
    static final int CONNECTED = 0x1003;
    static final int ATTEMPTING_CONNECTION = 0x1004;
    static final int SCANNING = 0xA001;
    static final int PAUSED_FOR_MULTIFEED = 0xA002;
    static final int PAUSED_FOR_ERROR = 0xA003;
    static final int WAITING_FOR_NEXT_SCAN = 0xA004;

    private final int status;

    SSDeviceScanStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
