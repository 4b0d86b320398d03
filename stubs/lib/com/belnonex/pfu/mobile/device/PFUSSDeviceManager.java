// Stands in for the scanner maker's SDK class PFUSSDeviceManager and for the ScanSnap scanner it
// talks to (no wire protocol, no network): one scanner "found on this machine" while the system
// property scanner.pages names a folder of page images (JPEG or PNG). Its paper is that folder: each
// scan feeds every image in it, in name order, as the front side of one sheet, and saves the sheet as
// a JPEG file (JPEG output: into the save folder; PDF output: into <save folder>/.temp, then into one
// PDF <save folder>/<folder name>.pdf made by the SDK's own PdfBuilder/ImagePdfWriter as the scan
// session ends). scanner.password (optional) is the password a connect must give; scanner.model
// (ix100, ix500 by default, ix1500) is the model. What happens is told by the SDK's
// LocalBroadcastManager broadcasts (com.belnonex.pfu.mobile.device.notify.<Name>.msg).
package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static com.belnonex.pfu.mobile.device.PFUDeviceError.NOT_CONNECTED;
import static com.belnonex.pfu.mobile.device.PFUDeviceError.OK;
import static com.belnonex.pfu.mobile.device.PFUDeviceError.PARAMETER;
import static com.belnonex.pfu.mobile.device.PFUDeviceError.SCANNING;
import static com.belnonex.pfu.mobile.device.PFUDeviceError.SEQUENCE;

public class PFUSSDeviceManager extends PFUDeviceManager {
    private static final String NOTIFY = "com.belnonex.pfu.mobile.device.notify.";
    static PFUSSDeviceManager instance;

    private final Context context;
    private final ArrayList<PFUDevice> devices = new ArrayList<>();
    private PFUSSDevice connected;
    private int status = SSDeviceScanStatus.DISCONNECTED;
    private boolean inSession;
    private int sheetNumber;
    private volatile boolean cancelRequested;
    private PdfBuilder pdf;
    private String pdfPath;

    private PFUSSDeviceManager(Context context) {
        this.context = context;
    }

    /** One manager per application; a new application (a new process) finds the scanner disconnected. */
    static synchronized PFUSSDeviceManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PFUSSDeviceManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public PFUDeviceError searchForDevices(int mode) {
        synchronized (this) {
            devices.clear();
            if (System.getProperty("scanner.pages") != null) {
                String model = System.getProperty("scanner.model", "ix500");
                devices.add(new PFUSSDevice("ScanSnap " + model,
                        String.format(Locale.ROOT, "%-16s", "scansnap " + model), "127.0.0.1"));
            }
        }
        send("PfuListOfDeviceDidChange", null, null);
        return new PFUDeviceError(OK);
    }

    @Override
    public synchronized List<PFUDevice> getDeviceList() {
        return new ArrayList<>(devices);
    }

    @Override
    public synchronized PFUDevice getConnectedDevice() {
        return connected;
    }

    synchronized int statusOf(PFUSSDevice device) {
        return device.equals(connected) ? status : SSDeviceScanStatus.DISCONNECTED;
    }

    synchronized int connect(PFUSSDevice device) {
        if (connected != null) {
            return SEQUENCE;
        }
        String password = System.getProperty("scanner.password");
        if (password != null && !password.isEmpty() && !password.equals(device.getPassword())) {
            send("PfuDeviceFailToConnect", "PfuDeviceFailToConnect",
                    new SSDeviceConnectionError(SSDeviceConnectionError.WRONG_PASSWORD));
            return OK;
        }
        connected = device;
        status = SSDeviceScanStatus.CONNECTED;
        send("PfuConnectedDeviceDidChange", null, null);
        send("PfuDeviceDidConnect", null, null);
        sendStatus();
        return OK;
    }

    synchronized int disconnect(PFUSSDevice device) {
        int error = check(device);
        if (error != OK) {
            return error;
        }
        if (inSession) {
            return SEQUENCE;
        }
        connected = null;
        status = SSDeviceScanStatus.DISCONNECTED;
        send("PfuConnectedDeviceDidChange", null, null);
        send("PfuDeviceDidDisconnect", null, null);
        sendStatus();
        return OK;
    }

    synchronized int beginScanSession(PFUSSDevice device) {
        int error = check(device);
        if (error != OK) {
            return error;
        }
        if (inSession) {
            return SEQUENCE;
        }
        inSession = true;
        sheetNumber = 0;
        return OK;
    }

    synchronized int scanDocuments(PFUSSDevice device, SSDeviceScanSettings settings) {
        int error = check(device);
        if (error != OK) {
            return error;
        }
        if (settings == null || settings.getSaveFolderPath() == null) {
            return PARAMETER;
        }
        if (!inSession) {
            return SEQUENCE;
        }
        final int format = settings.getFileFormat();
        final File folder = new File(settings.getSaveFolderPath());
        final boolean waitForMore = settings.getFeedMode() == 1;
        cancelRequested = false;
        status = SSDeviceScanStatus.SCANNING;
        sendStatus();
        new Thread(() -> scan(format, folder, waitForMore), "scanner").start();
        return OK;
    }

    /** Ends the session; with PDF output the PDF is finished, and SSDeviceDidFinishMakePDF names it. */
    synchronized int endScanSession(PFUSSDevice device) {
        int error = check(device);
        if (error != OK) {
            return error;
        }
        if (!inSession) {
            return SEQUENCE;
        }
        inSession = false;
        status = SSDeviceScanStatus.CONNECTED;
        sendStatus();
        final PdfBuilder builder = pdf;
        final String path = pdfPath;
        pdf = null;
        if (builder != null) {
            new Thread(() -> {
                builder.close();
                if (builder.getError() == 0) {
                    send("SSDeviceDidFinishMakePDF", "SSDeviceDidFinishMakPdf", path);
                } else {
                    new File(path).delete();
                    send("SSDeviceDidErrorDuringScan", "SSDeviceDidErrorDuringScan",
                            new SSDeviceScanningError(SSDeviceScanningError.SAVE_IMAGE));
                }
            }, "scanner-pdf").start();
        }
        return OK;
    }

    /** The sheet being fed is still saved; the scan then finishes as if the paper had run out. */
    synchronized int cancelScan(PFUSSDevice device) {
        if (!device.equals(connected)) {
            return NOT_CONNECTED;
        }
        if (status != SSDeviceScanStatus.SCANNING) {
            return SEQUENCE;
        }
        cancelRequested = true;
        return OK;
    }

    /** This scanner never detects a multifeed, so there is never such a page to remove. */
    synchronized int removeMultifeedDetectedPage(PFUSSDevice device) {
        int error = check(device);
        return error != OK ? error : SEQUENCE;
    }

    private int check(PFUSSDevice device) {
        if (!device.equals(connected)) {
            return NOT_CONNECTED;
        }
        return status == SSDeviceScanStatus.SCANNING ? SCANNING : OK;
    }

    private void scan(int format, File folder, boolean waitForMore) {
        File[] sheets = new File(System.getProperty("scanner.pages", "")).listFiles(
                (dir, name) -> name.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png)"));
        File dir = format == 1 ? new File(folder, ".temp") : folder;
        int error = 0;
        if (sheets == null || sheets.length == 0) {
            error = SSDeviceScanningError.DOCUMENT_FEEDER_EMPTY;
        } else if (!folder.isDirectory() || !(dir.isDirectory() || dir.mkdir()) || !dir.canWrite()) {
            error = SSDeviceScanningError.INVALID_SAVE_FOLDER;
        } else {
            Arrays.sort(sheets);
            for (File sheet : sheets) {
                if (cancelRequested) {
                    break;
                }
                int number;
                synchronized (this) {
                    number = ++sheetNumber;
                }
                File page = new File(dir, String.format(Locale.ROOT, "page_%04d.jpg", number));
                if (!writeJpeg(sheet, page) || (format == 1 && !addToPdf(folder, page))) {
                    error = SSDeviceScanningError.SAVE_IMAGE;
                    break;
                }
                send("SSDeviceDidScanPage", "SSDeviceDidScanPage",
                        new SSDevicePageInfo(page.getPath(), null, false, false, number));
            }
        }
        synchronized (this) {
            status = waitForMore && error == 0 ? SSDeviceScanStatus.WAITING_FOR_NEXT_SCAN : SSDeviceScanStatus.CONNECTED;
            sendStatus();
        }
        if (error != 0) {
            send("SSDeviceDidErrorDuringScan", "SSDeviceDidErrorDuringScan", new SSDeviceScanningError(error));
        } else {
            send("SSDeviceDidFinishScan", null, null);
        }
    }

    /** The sheet as the scanner saves it: an RGB baseline JFIF JPEG. */
    private static boolean writeJpeg(File sheet, File page) {
        try {
            BufferedImage image = ImageIO.read(sheet);
            if (image == null) {
                return false;
            }
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
            g.dispose();
            return ImageIO.write(rgb, "jpg", page);
        } catch (IOException e) {
            return false;
        }
    }

    /** The session's PDF is opened with its first page; each page image is deleted once it is in. */
    private boolean addToPdf(File folder, File page) {
        if (pdf == null) {
            pdfPath = new File(folder, folder.getName() + ".pdf").getPath();
            pdf = PdfBuilder.getInstance();
            if (!pdf.createPdf(pdfPath, 0, folder.getPath() + "/", folder.getName() + ".pdf")) {
                pdf.cancel();
                pdf = null;
                return false;
            }
        }
        pdf.addImage(page.getPath());
        return true;
    }

    private void sendStatus() {
        send("SSDeviceScanStatusDidChange", "SSDeviceScanStatusDidChange", new SSDeviceScanStatus(status));
    }

    private void send(String name, String dataName, Serializable data) {
        Intent intent = new Intent(NOTIFY + name + ".msg");
        if (data instanceof String) {
            intent.putExtra(NOTIFY + dataName + ".data", (String) data);
        } else if (data != null) {
            intent.putExtra(NOTIFY + dataName + ".data", data);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
