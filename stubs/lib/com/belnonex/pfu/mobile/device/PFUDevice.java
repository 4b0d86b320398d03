// Stands in for the scanner maker's SDK class com.belnonex.pfu.mobile.device.PFUDevice: a device
// found by a search, kept (serialized) by the app. Two handles on the same device are equal: the
// name identifies it.
package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

public class PFUDevice implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String deviceName;

    PFUDevice(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PFUDevice && deviceName.equals(((PFUDevice) o).deviceName);
    }

    @Override
    public int hashCode() {
        return deviceName.hashCode();
    }
}
