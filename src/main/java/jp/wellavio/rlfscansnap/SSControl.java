/*
 * Drives one scanner through the device manager library: searching, connecting and disconnecting
 * on background threads, running scan sessions, and renaming or deleting the files a scan leaves
 * in its save folder. Connect and disconnect requests go through stacks that act as in-flight
 * counters, so overlapping calls end in one device operation. When a connected device must be
 * dropped first, the worker creates a zero-permit semaphore and blocks in semwait() until another
 * thread calls semop(). Scan counters, device readings and cancel flags are plain fields that
 * other code sets and reads through the getters and setters.
 */
package jp.wellavio.rlfscansnap;

import android.content.Context;

import com.belnonex.pfu.mobile.device.PFUDevice;
import com.belnonex.pfu.mobile.device.PFUDeviceManager;
import com.belnonex.pfu.mobile.device.PFUSSDevice;
import com.belnonex.pfu.mobile.device.PFUSSDeviceManager;
import com.belnonex.pfu.mobile.device.SSDeviceScanSettings;
import com.belnonex.pfu.mobile.device.SSDeviceScanStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Semaphore;

public class SSControl {
	/**
	 * Markers pushed onto the operation stacks; only the stack sizes are ever checked, never these
	 * strings.
	 */
	private static String OP_CONNECT = "Connect";
	private static String OP_DISCONNECT = "Disconnect";
	private PFUDeviceManager m_deviceManager = null;
	private SSDeviceScanSettings m_scanSetting = null;
	private ArrayList<String> m_scanFilename; //scan filename
	/**
	 * Error code of the latest connect attempt; reset to 0 at the start of each connect_internal,
	 * so it reads 0 both before dev.connect() returns and after a successful connect.
	 */
	private int m_connectStatus = 0;
	private int m_currentStatus = 0;	/* scan status */
	private boolean m_isCancel = false;
	/**
	 * Cleared by every startScan and set again only when the connected device's product ID matches
	 * the iX1500 string.
	 */
	private boolean m_isScanEndForix1500 = false;
	private boolean m_interrupt = false;
	private int m_scanCount;   //scan count
	private int m_scanFileCount;	/* scan file count */
	private int m_scanPageCount;	/* scanned page count */
	private int m_batteryLevel;
	private int m_rollerCount;
	private int m_totalScanPageCount;
	private int m_wifiStrength;
	private String m_pdfFileName;
	private String m_firmware;
	private Stack<String> m_opConStack;
	private Stack<String> m_opDisconStack;
	private Context m_context;
	private int m_searchStatus;
	/**
	 * Non-null only while connect_internal or reconnect waits on a disconnect; semop() and
	 * semwait() do nothing while it is null.
	 */
	private Semaphore m_semaphore=null;	/* waits for a disconnect to finish */
	private int m_scanContinue;
	public static int CUR_CONNECT = 0;
	public static int CUR_DISCONNECT = 1;

	public SSControl(Context context) {
		m_context = context;

		m_searchStatus = 0;
		m_scanContinue = 0;
		m_scanCount = 0;
		m_scanFileCount = 0;
		m_scanPageCount = 0;
		m_semaphore = null;

		m_deviceManager = PFUDeviceManager
				.getDeviceManagerWithType(PFUSSDeviceManager.class,
						4150, context);
		m_scanSetting = new SSDeviceScanSettings();
		m_opConStack = new Stack<String>();
		m_opDisconStack = new Stack<String>();

		m_scanFilename = new ArrayList<String>();
	}

	/**
	 * Logs and ignores an interruption, so the callers' retry loops carry on with that one wait
	 * cut short.
	 */
	private void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes depth-first, removing a directory's entries before the directory, because
	 * File.delete() does not remove a non-empty directory; a path that does not exist is left
	 * alone.
	 */
	private void deleteScanData_internal(File folder) {
		if (folder.exists() == true) {
			if (folder.isFile()) {
				folder.delete();
			} else if (folder.isDirectory()) {
				File[] list;
				list = folder.listFiles();
				for (int i = 0; i < list.length; i++) {
					deleteScanData_internal(list[i]);
				}
				folder.delete();
			}
		}
	}

	/**
	 * Removes the save folder last stored by startScan or continueScan, subfolders included;
	 * nothing happens if no folder has been set.
	 */
	public void deleteScanData() {
		String folder = m_scanSetting.getSaveFolderPath();

		if (folder != null) {
			PdLog.i("rmdir:" + folder);
			deleteScanData_internal(new File(folder));
		}
	}

	/**
	 * Creates saveFolder if needed (one level only, via mkdir) and inside it a subfolder named
	 * from the current time as yyyyMMdd_HHmmss. The path is returned even when mkdir fails, so a
	 * failure shows only in the log, and two calls within the same second return the same folder.
	 */
	public String createSaveFolder(String saveFolder) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String savePathFolder = saveFolder + "/"
				+ sdf.format(Calendar.getInstance().getTime());
		File folder = new File(saveFolder);

		/* mkdir folder */
		if (folder.exists() == false) {
			folder.mkdir();
		}
		folder = new File(savePathFolder);
		if (folder.exists() == false) {
			if (folder.mkdir() == false) {
				PdLog.i("mkdir failed !! " + savePathFolder);
			} else {
				PdLog.i("mkdir:" + savePathFolder);
			}
		}
		return savePathFolder;
	}

	/* fileFormat:[jpeg=0,pdf=1] */
	public void renameScanData(int type, String saveFolder) {
		// Renames each plain file of the current save folder, in name order, to <folder
		// name>_NNNN.jpg or .pdf. Type 1 moves them into saveFolder, collects their paths and
		// deletes the scan folder if every rename worked; any other type renames in place, removes
		// .temp and collects only the folder path.
		int fileFormat;
		int cnt=0;
		boolean moved = true;
		String folderPath;

		fileFormat = m_scanSetting.getFileFormat();
		folderPath = m_scanSetting.getSaveFolderPath();
		PdLog.i("rootPath=" + saveFolder + " folderPath=" + folderPath);
		m_scanFilename.clear();
		// For any type other than 1 the saveFolder argument is ignored and the files stay in the
		// scan folder.
		if (type != 1) {
			saveFolder = folderPath;
		}
		File folder = new File(folderPath);
		// The last path segment becomes the prefix of every new name; with no slash lastIndexOf
		// gives -1, so the whole path is used.
		String folderName =folderPath.substring(folderPath.lastIndexOf("/")+1);
		File list[] = folder.listFiles();
		if (list == null) {
			return;
		}

		// Sorting by name fixes the numbering order; listFiles() returns entries in no guaranteed
		// order. Example: folder "scan" holding b and a gives scan_0001 for a and scan_0002 for b.
		if (list.length > 1) {
			Arrays.sort(list,new Comparator<File>(){
				@Override
				public int compare(File object1, File object2) {
					return object1.getName().compareTo(object2.getName());
				}
			});
		}

		for (int i=0;i < list.length;i++) {
			File file = list[i];

			// Subdirectories are skipped and use up no number.
			if (file.isFile()) {
				String path;
				if (fileFormat==0) {
					// cnt is incremented before formatting, so numbering starts at 1, padded to
					// four digits (the twelfth file gets _0012); a failed rename still uses up its
					// number.
					path = saveFolder+"/"+String.format(folderName+"_%04d.jpg", ++cnt);
				}
				else {
					path = saveFolder+"/"+String.format(folderName+"_%04d.pdf", ++cnt);
				}
				PdLog.i(file.getName());
				if (file.renameTo(new File(path)) == true) {
					PdLog.i("renameTo success:" + path);
					if (type == 1) {
						m_scanFilename.add(path);	/* set a file list */
					}
				} else {
					PdLog.i("renameTo failed");
					moved = false;
				}
			}
		}
		if (type == 1) {
			/* scan folder is not kept after its files are moved */
			if (moved) {
				deleteScanData();
			}
		}
		else {
			deleteScanData_internal(new File(saveFolder + "/.temp"));
			m_scanFilename.add(saveFolder);
		}
	}

	/**
	 * Releases the permit a thread blocked in semwait() is waiting for.
	 */
	public void semop() {
		if (m_semaphore != null) {
			m_semaphore.release();
		}
	}

	/**
	 * Blocks until semop() releases a permit; an interruption is logged and the caller proceeds as
	 * if released.
	 */
	public void semwait() {
		if (m_semaphore != null) {
			try {
				m_semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<String> getScanFileName() {
		return m_scanFilename;
	}

	public void setScanCancel(boolean isCancel) {
		m_isCancel = isCancel;
	}

	public boolean isScanCancel() {
		return m_isCancel;
	}

	public void setScanEndForix1500(boolean enabled) {
		m_isScanEndForix1500 = enabled;
	}

	public boolean isScanEndForix1500() {
		return m_isScanEndForix1500;
	}

	public void setInterrupt(boolean flag) {
		m_interrupt = flag;
	}

	public boolean isInterrupt() {
		return m_interrupt;
	}

	public void setScanCount(int count) {
		m_scanCount = count;
	}

	public int getScanCount() {
		return m_scanCount;
	}

	public void setScanFileCount(int count) {
		m_scanFileCount = count;
	}

	public int getScanFileCount() {
		return m_scanFileCount;
	}

	public void setScanPageCount(int count) {
		m_scanPageCount = count;
	}

	public int getScanPageCount() {
		return m_scanPageCount;
	}

	public void setPdfFileName(String filename) {
		m_pdfFileName = filename;
	}

	public String getPdfFileName() {
		return m_pdfFileName;
	}

	public void setFirmware(String firmware) {
		m_firmware = firmware;
	}

	public String getFirmware() {
		return m_firmware;
	}

	public void setBatteryLevel(int level) {
		m_batteryLevel = level;
	}

	public int getBatteryLevel() {
		return m_batteryLevel;
	}

	public void setRollerCount(int count) {
		m_rollerCount = count;
	}

	public int getRollerCount() {
		return m_rollerCount;
	}

	public void setTotalScanPageCount(int count) {
		m_totalScanPageCount = count;
	}

	public int getTotalScanPageCount() {
		return m_totalScanPageCount;
	}

	public void setWIFIStrength(int strength) {
		m_wifiStrength = strength;
	}

	public int getWIFIStrength() {
		return m_wifiStrength;
	}

	public void setCurrentStatus(int status) {
		m_currentStatus = status;
	}

	public int getCurrentStatus() {
		return m_currentStatus;
	}

	public String getPassword(PFUSSDevice ssdev) {
		return ssdev.getPassword();
	}

	public void setPassword(PFUSSDevice ssdev, String password) {
		ssdev.setPassword(password);
	}

	/*
	 * get device list
	 */
	public List<PFUDevice> getList() {
		return m_deviceManager.getDeviceList();
	}

	/*
	 * search device of connectable
	 */
	public void search() {
		// The search runs on a new thread, but join() makes the caller wait, so search() returns
		// only after m_searchStatus holds the search's error code.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int errCode = m_deviceManager.searchForDevices(0)
						.getErrorCode();
				m_searchStatus = errCode;
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public int getSearchStatus() {
		return m_searchStatus;
	}

	/**
	 * Makes up to 20 attempts to get dev connected and stops early only when dev.connect() returns
	 * 0. If another device holds the connection it is disconnected once; while dev is
	 * disconnecting, or not yet in the disconnected state, the loop sleeps and checks again.
	 */
	private void connect_internal(PFUSSDevice dev) {
		int i;
		int retry = 0;

		m_isCancel = false;
		PdLog.i("connect start");
		m_connectStatus = 0;
		for (i = 0; i < 20; i++) {
			PFUSSDevice ssdev = (PFUSSDevice) m_deviceManager.getConnectedDevice();
			if (ssdev != null) {
				if (! dev.equals(ssdev)) {	/* please disconnect another device */
					PdLog.i("Other device connect... retry:" + retry);
					// Only the first pass drops the other device; later passes skip this block.
					if (retry < 1) {
						// The semaphore exists before disconnect_internal runs so a semop() from
						// another thread is counted, and is cleared afterwards so later semop()
						// calls do nothing.
						m_semaphore = new Semaphore(0);
						disconnect_internal(ssdev);
						semwait();
						m_semaphore = null;
						sleep(500);
						retry++;
					}
				} else if (ssdev.getScanStatus().getStatus() == 4098) {	/* disconnecting */
					PdLog.i("Same device disconnecting... i:" + i);
					sleep(500);
				}
			} else {
				int sts = dev.getScanStatus().getStatus();
				if (sts == 4097) {	/* disconnected */
					int result = dev.connect().getErrorCode();
					PdLog.i("connect errCode=" + result);
					m_connectStatus = result;
					if (result == 0) { 	/* 0 = Connect Success */
						break;
					}
					sleep(500);
				} else if (sts == 4098) {
					PdLog.i("disconnecting...");
					sleep(1000);
				} else {
					PdLog.i("connect sts=" + sts);
					sleep(500);
				}
			}
		}
		PdLog.i("connect end");
	}

	/**
	 * Only a call made while no other connect is in flight runs connect_internal; an overlapping
	 * call just pushes and pops a marker, so its dev is not connected. The result is read later
	 * through getConnectStatus().
	 */
	public void connect(final PFUSSDevice dev) {
		PdLog.i("CON: stack size=" + m_opConStack.size());
		// Read before the push, so the first caller sees an empty stack and each overlapping
		// caller sees at least one entry.
		final boolean isOnly = m_opConStack.isEmpty();
		m_opConStack.push(OP_CONNECT);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isOnly) {
					connect_internal(dev);
				}
				m_opConStack.pop();
			}
		}).start();
	}

	public int getConnectStatus() {
		return m_connectStatus;
	}

	/**
	 * Up to 10 passes one second apart, stepping the device toward the disconnected state: a
	 * running scan is cancelled, an open session is ended, a connected device is told to
	 * disconnect. Cancelling or ending a scan also sets m_isCancel.
	 */
	private void disconnect_internal(PFUSSDevice dev) {
		int i;
		for (i = 0; i < 10; i++) {
			SSDeviceScanStatus status = dev.getScanStatus();
			if (status.getStatus() == 4099) {	/* connected */
				int result = dev.disconnect().getErrorCode();
				PdLog.i("disconnect(1) errCode=" + result);
				// On this code the session is ended here and the next pass tries the disconnect
				// again.
				if (result == 40964) {
					/* disconnect failed, then end scan session */
					m_isCancel = true;
					dev.endScanSession();
				} else if (result == 0) {
					break;
				}
			} else if (status.getStatus() == 40961) {	/* scanning */
				m_isCancel = true;
				PdLog.i("disconnect(2) errCode=" + dev.cancelScan().getErrorCode());
			} else if (status.getStatus() == 40964) {	/* in scan session */
				m_isCancel = true;
				PdLog.i("disconnect(3) errCode=" + dev.endScanSession().getErrorCode());
			} else if (status.getStatus() == 4097) {	/* disconnected */
				PdLog.i("disconnect(4) already");
				break;
			} else {
				PdLog.i("disconnect(5) status=" + status.getStatus());
			}
			sleep(1000);
		}
	}

	public void disconnect() {
		PFUSSDevice dev = (PFUSSDevice) m_deviceManager.getConnectedDevice();

		if (dev != null) {
			disconnect(dev);
		}
	}

	public void disconnect(final PFUSSDevice dev) {
		PdLog.i("DISCON: stack size=" + m_opDisconStack.size());
		m_opDisconStack.push(OP_DISCONNECT);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Unlike connect(), the size is checked inside the worker thread, so whether a
				// call does the work depends on how many requests are pending when its thread
				// runs.
				if (m_opDisconStack.size() == 1) {
					disconnect_internal(dev);
				}
				m_opDisconStack.pop();
			}
		}).start();
	}

	/**
	 * On its own thread, disconnects any connected device, waits on the semaphore until semop() is
	 * called, then connects dev; it bypasses the connect stack.
	 */
	public void reconnect(final PFUSSDevice dev) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PFUSSDevice ssdev = (PFUSSDevice) m_deviceManager.getConnectedDevice();

				if (ssdev != null) {
					m_semaphore = new Semaphore(0);
					disconnect_internal(ssdev);
					semwait();	/* waiting for semop() */
					m_semaphore = null;
				}
				connect_internal(dev);
			}
		}).start();
	}

	/**
	 * Resets the cancel flag and file count, stores format and folder in the shared settings, then
	 * opens a scan session and scans. A failed scan ends the session; if opening the session fails
	 * nothing is scanned and the code is only logged.
	 */
	public void startScan(int fileFormat, String saveFolder) {
		m_isCancel = false;
		m_scanFileCount = 0;
		m_scanSetting.setFileFormat(fileFormat);
		m_scanSetting.setSaveFolderPath(saveFolder);
		PFUSSDevice mDevice = (PFUSSDevice) m_deviceManager.getConnectedDevice();
		setScanEndForix1500(false);
		// The product ID must match exactly, trailing space included; the feed mode set here stays
		// in m_scanSetting for later scans.
		if (mDevice != null && mDevice.getProductID().equals("scansnap ix1500 ")) { /* iX1500 */
			PdLog.i("###### ix1500 #####");
			setScanEndForix1500(true);
			m_scanSetting.setFeedMode(1);
		}
		if (mDevice != null) {
			int result = mDevice.beginScanSession().getErrorCode();
			if (result == 0) {
				result = mDevice.scanDocuments(m_scanSetting).getErrorCode();
				if (result != 0) {
					PdLog.i("scanDocuments() error: " + result);
					PdLog.i("endScanSession() error: " + mDevice.endScanSession().getErrorCode());
				}
			}
			PdLog.i("startScan() error: " + result);
		} else {
			PdLog.i("startScan() : not device");
		}
	}

	public void continueScan() {
		continueScan(m_scanSetting.getFileFormat(),
					m_scanSetting.getSaveFolderPath());
	}

	public void continueScan(int fileFormat, String saveFolder) {
		m_isCancel = false;
		m_scanSetting.setFileFormat(fileFormat);
		m_scanSetting.setSaveFolderPath(saveFolder);
		PdLog.i("fileType=" + fileFormat + " saveFolder=" + saveFolder);
		PFUSSDevice mDevice = (PFUSSDevice) m_deviceManager.getConnectedDevice();
		if (mDevice != null) {
			int result = mDevice.scanDocuments(m_scanSetting).getErrorCode();
			// On this code a session is begun and the scan retried once; any other failure, or a
			// failed retry, ends the session.
			if (result == 40964) {
				/* begin a scan session and retry */
				result = mDevice.beginScanSession().getErrorCode();
				if (result == 0) {
					result = mDevice.scanDocuments(m_scanSetting).getErrorCode();
				}
			}
			if (result != 0) {	/* error */
				PdLog.i("scanDocuments() error: " + result);
				PdLog.i("endScanSession() error: " + mDevice.endScanSession().getErrorCode());
			}
		} else {
			PdLog.i("continueScan() : not device");
		}
	}

	public void stopScan() {
		PFUSSDevice mDevice = (PFUSSDevice) m_deviceManager.getConnectedDevice();
		if (mDevice != null) {
			PdLog.i("endScanSession error: " + mDevice.endScanSession().getErrorCode());
		}
	}

	/**
	 * Only a device in the scanning status is cancelled; otherwise nothing happens and m_isCancel
	 * is unchanged.
	 */
	public void cancelScan() {
		PFUSSDevice mDevice = (PFUSSDevice) m_deviceManager.getConnectedDevice();
		if (mDevice != null) {
			if (mDevice.getScanStatus().getStatus() == 40961) {	/* scanning */
				m_isCancel = true;
				PdLog.i("cancelScan=" + mDevice.cancelScan().getErrorCode());
			}
		}
	}
	
	public void deleteMultiFeedDetectedPage() {
		PFUSSDevice mDevice = (PFUSSDevice) m_deviceManager.getConnectedDevice();
		if (mDevice != null) {
			PdLog.i("multi feed page delete=" + mDevice.removeMultifeedDetectedPage().getErrorCode()+" m_scanPage="+m_scanPageCount);
			// The count drops whether or not removing the page succeeded, and never below zero.
			if (m_scanPageCount > 0) m_scanPageCount--;
		}
	}
}
