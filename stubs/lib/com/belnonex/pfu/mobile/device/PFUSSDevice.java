// Stands in for the scanner maker's SDK class PFUSSDevice: a handle on a ScanSnap scanner (name,
// model, address, the password the app gives it). Its calls go to the scanner behind
// PFUSSDeviceManager; each returns at once with an API result code, and what the scanner then does
// comes as the SDK's broadcasts.
package com.belnonex.pfu.mobile.device;

public class PFUSSDevice extends PFUDevice {
    private static final long serialVersionUID = 1L;
    private final String productID;
    private final String ipAddress;
    private String password;

    PFUSSDevice(String deviceName, String productID, String ipAddress) {
        super(deviceName);
        this.productID = productID;
        this.ipAddress = ipAddress;
    }

    /** The model, padded to 16 characters, e.g. "scansnap ix500  ". */
    public String getProductID() {
        return productID;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public SSDeviceScanStatus getScanStatus() {
        return new SSDeviceScanStatus(PFUSSDeviceManager.instance.statusOf(this));
    }

    public PFUDeviceError connect() {
        return new PFUDeviceError(PFUSSDeviceManager.instance.connect(this));
    }

    public PFUDeviceError disconnect() {
        return new PFUDeviceError(PFUSSDeviceManager.instance.disconnect(this));
    }

    public PFUDeviceError beginScanSession() {
        return new PFUDeviceError(PFUSSDeviceManager.instance.beginScanSession(this));
    }

    public PFUDeviceError scanDocuments(SSDeviceScanSettings settings) {
        return new PFUDeviceError(PFUSSDeviceManager.instance.scanDocuments(this, settings));
    }

    public PFUDeviceError endScanSession() {
        return new PFUDeviceError(PFUSSDeviceManager.instance.endScanSession(this));
    }

    public PFUDeviceError cancelScan() {
        return new PFUDeviceError(PFUSSDeviceManager.instance.cancelScan(this));
    }

    public PFUDeviceError removeMultifeedDetectedPage() {
        return new PFUDeviceError(PFUSSDeviceManager.instance.removeMultifeedDetectedPage(this));
    }
}
