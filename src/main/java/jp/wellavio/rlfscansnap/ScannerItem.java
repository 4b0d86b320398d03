/*
 * Holds the display data and state of one scanner row: the device, an image resource, name,
 * address, and flags for selected, connected and connecting. Each value is set and read through
 * plain accessors with no checks.
 */
package jp.wellavio.rlfscansnap;

import com.belnonex.pfu.mobile.device.PFUSSDevice;

class ScannerItem{
    private PFUSSDevice device;
    /**
     * An image ID of 0 marks the placeholder row shown when no scanner was found; ScannerAdapter
     * uses it to grey the row.
     */
    private int  imageID;
    private String name;
    private String ipAddress;
    private boolean isSelect;
    private boolean isConnect;
    private boolean isConnecting;
    public ScannerItem() {

    }
    // 各データを設定・取得する関数群
    public void setPFUSSDevice(PFUSSDevice _device) { this.device = _device; }
    public void setImageID(int _id) { this.imageID = _id; }
    public void setName(String _name) { this.name = _name; }
    public void setIPAddress(String _ip) { this.ipAddress = _ip; }
    public void setSelect(boolean _select) { this.isSelect = _select; }
    public void setConnect(boolean _connect) { this.isConnect = _connect; }
    public void setConnecting(boolean _flag) { this.isConnecting = _flag; }

    public PFUSSDevice getPFUSSDevice() { return this.device; }
    public int getImageID() { return this.imageID; }
    public String getName() { return this.name; }
    public String getIPAddress() { return this.ipAddress; }
    public boolean isSelect() {
        return this.isSelect;
    }
    public boolean isConnect() {
        return this.isConnect;
    }
    public boolean isConnecting() {
        return this.isConnecting;
    }
}
