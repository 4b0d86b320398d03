// Stands in for the scanner maker's SDK class PFUDeviceManager: the entry point that hands out the
// manager of one kind of device (here only PFUSSDeviceManager, the ScanSnap scanners).
package com.belnonex.pfu.mobile.device;

import android.content.Context;

import java.util.List;

public abstract class PFUDeviceManager {
    /** option: the value the app passes (4150); its meaning is not known and it is not used. */
    public static PFUDeviceManager getDeviceManagerWithType(Class<?> type, int option, Context context) {
        return type == PFUSSDeviceManager.class ? PFUSSDeviceManager.getInstance(context) : null;
    }

    /** Starts a search; the found devices come with the PfuListOfDeviceDidChange broadcast. */
    public abstract PFUDeviceError searchForDevices(int mode);

    public abstract List<PFUDevice> getDeviceList();

    /** The device connected through this manager, or null. */
    public abstract PFUDevice getConnectedDevice();
}
