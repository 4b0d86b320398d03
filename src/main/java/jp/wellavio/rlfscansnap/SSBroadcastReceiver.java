/*
 * Turns broadcast intents from the scanner SDK into calls on a UI callback and into updates of a
 * shared SSControl state object. onReceive matches the intent action against a fixed chain of SDK
 * notification strings. Each branch logs the event, may read a serializable extra, may store
 * values in SSControl, and may notify SSUICallback. Scan-page events build up a running page count
 * in SSControl that later branches (scan-button press, scanning status) read, so the order in
 * which the SDK delivers these broadcasts decides what the UI shows. Actions that match no branch
 * are only logged.
 */
package jp.wellavio.rlfscansnap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnonex.pfu.mobile.device.SSDeviceConnectionError;
import com.belnonex.pfu.mobile.device.SSDeviceInfo;
import com.belnonex.pfu.mobile.device.SSDevicePageInfo;
import com.belnonex.pfu.mobile.device.SSDeviceScanStatus;
import com.belnonex.pfu.mobile.device.SSDeviceScanningError;

/*
*----------------------------------------------------------------------------*
*                                                                            *
* This class is the Broadcast Receiver of ScanSnap Mobile SDK.               *
* Broadcast Receiver receives information from ScanSnap device and updates   *
* UI and ScanSnap device information accordingly.                            *
*                                                                            *
*----------------------------------------------------------------------------*
*/
public class SSBroadcastReceiver extends BroadcastReceiver {
    /**
     * Context captured at construction; onReceive works with the context passed to it by the
     * system, not with this field.
     */
    private Context			context;

    /**
     * Receives every UI-facing notification; must be non-null for any action whose branch calls
     * it.
     */
    private SSUICallback 	callback;
    /**
     * Shared state holder that several branches both read and write, so the rest of the app must
     * query this same instance to see counts, status and the PDF name set here.
     */
    private SSControl 		ssControl;

    /**
     * Only stores the three collaborators; which actions actually arrive depends on how the caller
     * registers this receiver.
     */
    public SSBroadcastReceiver(Context context, SSUICallback cb, SSControl control) {
        super();
        this.context 	= context;
        this.callback	= cb;
        this.ssControl 	= control;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Each action string is distinct, so at most one branch runs per intent; a device-list
        // change pushes the current list from SSControl to the UI.
        if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuListOfDeviceDidChange.msg")){
            PdLog.i("----- ACTION_PFU_LIST_OF_DEVICES_DID_CHANGE");
            callback.uiSSList(ssControl.getList());

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuConnectedDeviceDidChange.msg")){
            PdLog.i("----- ACTION_PFU_CONNECTED_DEVICE_DID_CHANGE");

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidConnect.msg")){
            PdLog.i("----- ACTION_PFU_DEVICE_DID_CONNECT");
            callback.uiConnect();

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.msg")){
            PdLog.i("----- ACTION_PFU_DEVICE_FAIL_TO_CONNECT");
            SSDeviceConnectionError deviceConnectionError = (SSDeviceConnectionError)intent.getSerializableExtra("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.data");
            // The SDK's connection error code is forwarded unchanged for the UI to interpret.
            callback.uiConnectError(deviceConnectionError.getErrorCode());

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidDisconnect.msg")){
            PdLog.i("----- ACTION_PFU_DEVICE_DID_DISCONNECT");
            // The UI is told about the disconnect before semop is called on the shared control.
            callback.uiDisconnect();
            ssControl.semop();

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.msg")){
            PdLog.i("----- ACTION_PFU_LOG_OUTPUT:"+intent.getStringExtra("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.data"));

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.msg")) {
            SSDeviceScanStatus scanStatus = (SSDeviceScanStatus)intent.getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceScanStatusDidChange.data");
            // The status is stored first so the log and both comparisons read the new value back
            // from SSControl. 40961 shows the current page count; 40964 is acted on only when
            // isScanEndForix1500 is true, because in the other mode the continue prompt comes from
            // the finish-scan branch.
            ssControl.setCurrentStatus(scanStatus.getStatus());
            PdLog.i("----- ACTION_SS_DEVICE_SCAN_STATUS_DID_CHANGE: "+ssControl.getCurrentStatus());
            if( ssControl.getCurrentStatus() == 40961) {
                callback.uiScanning(ssControl.getScanPageCount());

            }else if( ssControl.isScanEndForix1500() && ssControl.getCurrentStatus() == 40964) {
                callback.uiISContinueScan();
            }

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressScanButton.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_DID_PRESS_SCAN_BUTTON: ScanCount="+ssControl.getScanPageCount());
            // A press after at least one page continues the current session; with a count of zero
            // the callback handles it as a fresh scan-button action.
            if( ssControl.getScanPageCount() > 0) {
                ssControl.continueScan();
            }else {
                callback.execScannerButton();
            }

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPowerOff.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_DID_POWER_OFF");
            callback.uiPowerOff();

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceInfoDidReceive.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_INFO_DID_RECEIVE");
            SSDeviceInfo deviceInfo = (SSDeviceInfo)intent.getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceInfo.data");
            ssControl.setBatteryLevel(deviceInfo.getBatteryLevel());
            ssControl.setFirmware(deviceInfo.getFirmware());
            ssControl.setRollerCount(deviceInfo.getRollerCount());
            ssControl.setTotalScanPageCount(deviceInfo.getTotalScanPageCount());
            ssControl.setWIFIStrength(deviceInfo.getWIFIStrength());

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_DID_SCAN_PAGE");
            // (ここではSDKより取得した真のページ数を取得するのみ)
            SSDevicePageInfo pageInfo;
            pageInfo  = (SSDevicePageInfo) intent.getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data");
            PdLog.i("Front="+pageInfo.getFilePathFront()+" flag="+pageInfo.getBlankFront());
            PdLog.i("Back ="+pageInfo.getFilePathBack()+" flag="+pageInfo.getBlankBack());
            PdLog.i("Page ="+pageInfo.getPageNumber());

            // Starts from the running total and adds one per non-null front or back image path.
            // Example: running count 4, front path set, back null, gives 5; both paths null leaves
            // 4, which is logged as an all-blank sheet.
            int truePage = ssControl.getScanPageCount();
            if( pageInfo.getFilePathFront() != null) {
                truePage++;
            }
            if( pageInfo.getFilePathBack() != null) {
                truePage++;
            }
            PdLog.i("true page="+truePage);
            if( truePage == ssControl.getScanPageCount()) {
                // 全て白紙のページ
                PdLog.i("All Blank page");
            }
            // The SDK's own page number is kept separately, while the file count and page count
            // both take truePage, which skips blank sides.
            ssControl.setScanCount(pageInfo.getPageNumber());
            ssControl.setScanFileCount(truePage);             // 完成ファイルイメージの一時数。最終的にはPDF作成で１ファイルになる
            ssControl.setScanPageCount(truePage);
            // The UI receives the count only after SSControl is updated, so it reads the same
            // value later branches will use.
            callback.uiSetScanCount(ssControl.getScanPageCount());

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_DID_FINISH_SCAN ScanCount="+ssControl.getScanPageCount()+", "+ssControl.getCurrentStatus());
            // Complements the status branch above: when isScanEndForix1500 is false, the continue
            // prompt is raised on the finish event instead.
            if( !ssControl.isScanEndForix1500()) {
                callback.uiISContinueScan();
            }

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPauseForMultifeed.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_DID_PAUSE_FOR_MULTIFEED");
            callback.uiMultiFeedDetected();

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_DID_ERROR_DURING_SCAN");
            // スキャン中にエラー発生
            SSDeviceScanningError scanningError = (SSDeviceScanningError)intent.getSerializableExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.data");
            callback.uiScanError(scanningError.getErrorCode());

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakePDF.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_DID_FINISH_MAKE_PDF");
            String pdfFileName = intent.getStringExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakPdf.data");
            // The name and the file count of 1 are stored before uiCompleteScanning, so the UI
            // sees the merged PDF rather than the separate page images counted during scanning.
            ssControl.setPdfFileName(pdfFileName);
            ssControl.setScanFileCount(1);  // PDFファイルができた時点で、ファイル１ページ化
            callback.uiCompleteScanning();

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressStopButton.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_DID_PRESS_STOP_BUTTON");
            // The three device buttons below are forwarded straight to their exec handlers without
            // touching SSControl.
            callback.execStopButton();

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressEndScanButton.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_DID_PRESS_ENDSCAN_BUTTON");
            callback.execEndScanButton();

        }else if(intent.getAction().equals("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressCancelButton.msg")) {
            PdLog.i("----- ACTION_SS_DEVICE_DID_PRESS_CANCEL_BUTTON");
            callback.execCancelButton();

        }else {
            // Unmatched actions change no state and call no callback.
            PdLog.i("----- UNKNOWN:"+intent.getAction());
        }
    }
}
