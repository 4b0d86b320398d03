/*
 * Declares the methods a screen implements so scanner code can report connection, scanning,
 * multi-feed, power-off and error events to it, have it act as if a button were pressed, and read
 * the chosen file type and save folder.
 */
package jp.wellavio.rlfscansnap;

import com.belnonex.pfu.mobile.device.PFUDevice;

import java.util.List;

public interface SSUICallback {
	public void uiCompleteScanning();
	public void uiDisconnect();
	public void uiSSList(List<PFUDevice> list);
	public void uiConnect();
	public void uiConnectError(int errCode);
	public void uiScanError(int errCode);
	public void uiScanButton(boolean enable);
	public void uiPowerOff();
	public void uiScanning(int savePageCount);
	public void uiMultiFeedDetected();
	public void execScannerButton();
	public void execEndScanButton();
	public void execStopButton();
	public void execCancelButton();
	public void deleteLastConnectDevice();
	public void uiISContinueScan();
	public void uiSetScanCount(int count);
	public int uiGetFileType();
	public String uiGetSaveFolder();
}
