// Stands in for the scanner maker's SDK class SSDeviceInfo, the payload of the SSDeviceInfoDidReceive
// broadcast (battery, firmware, roller and page counters, Wi-Fi strength). The stand-in scanner has
// none of these and does not send that broadcast.
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

public class SSDeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int batteryLevel;
    private String firmware;
    private int rollerCount;
    private int totalScanPageCount;
    private int wifiStrength;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getFirmware() {
        return firmware;
    }

    public int getRollerCount() {
        return rollerCount;
    }

    public int getTotalScanPageCount() {
        return totalScanPageCount;
    }

    public int getWIFIStrength() {
        return wifiStrength;
    }
}
