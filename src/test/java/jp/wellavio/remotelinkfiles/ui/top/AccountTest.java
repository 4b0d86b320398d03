/*
 * Covers adding a NAS from TopActivity's add button through RegisterActivity, either by scanning a
 * QR code in QRCodeCaptureActivity or by filling the manual form. It also covers the per-row menu
 * of the launcher list: share as a QR image, rename, log out and delete. Helpers read saved
 * entries from PrefUtils and shown entries from the laid-out RecyclerView, so each test asserts
 * both storage and screen. Results are passed by hand with receiveResult between the separately
 * built activities. NasFixture is created once for the class and closed after it.
 */
package jp.wellavio.remotelinkfiles.ui.top;

import jp.wellavio.remotelinkfiles.Until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import jp.wellavio.QRRev4C.QRcodeCRev4;
import jp.wellavio.remotelinkfiles.NasFixture;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.ui.register.RegisterActivity;
import jp.wellavio.remotelinkfiles.ui.register.oldqrcapture.QRCodeCaptureActivity;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Registering a NAS (QR, by hand) and the account menu of the launcher list. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static NasFixture nas;

    @BeforeClass
    public static void start() throws Exception {
        nas = new NasFixture();
    }

    @AfterClass
    public static void stop() {
        nas.close();
    }

    static void until(BooleanSupplier c) throws InterruptedException {
        Until.until(c);
    }

    private static List<String> names() {
        // Only DeviceType.Default entries are kept, which leaves out other entries of the saved
        // list such as the header that puts a new NAS at index 1.
        return PrefUtils.loadLoginList(RuntimeEnvironment.getApplication()).stream()
                .filter(d -> d.getType() == LoginItemData.DeviceType.Default).map(LoginItemData::getName).collect(Collectors.toList());
    }

    /** The names the launcher list shows. */
    private static List<String> shown(TopActivity top) {
        RecyclerView list = top.findViewById(R.id.dev_list);
        // A manual measure and layout make the list bind its rows so their devname text can be
        // read; rows without that view are skipped.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.devname);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    private static TopActivity top() throws InterruptedException {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        until(() -> top.findViewById(R.id.dev_list) != null);
        return top;
    }

    /** Opens the row's menu and taps an item of the sheet. */
    private static void menu(TopActivity top, String name, int item) throws InterruptedException {
        RecyclerView list = top.findViewById(R.id.dev_list);
        // Called only for its layout side effect, so the rows exist before they are searched.
        shown(top);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.devname);
            if (t != null && name.contentEquals(t.getText())) {
                row.findViewById(R.id.iv_dev_menu).performClick();
            }
        }
        // Waits until a showing dialog holds the item, then clicks that item and idles the looper
        // so its handler runs.
        until(() -> sheet(item) != null);
        sheet(item).findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The open menu sheet (other dialogs of the launcher may show over it). */
    private static Dialog sheet(int item) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(item) != null) {
                return d;
            }
        }
        return null;
    }

    /** RegisterActivity as the launcher list's add button starts it; its result goes back. */
    private static RegisterActivity register(TopActivity top) {
        top.findViewById(R.id.fab_add).performClick();
        // Building RegisterActivity from the very intent the add button started gives it the
        // extras TopActivity sent.
        Intent i = shadowOf(top).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
    }

    private static void selectRow(RegisterActivity reg, int position) {
        RecyclerView r = reg.findViewById(R.id.recycler);
        r.measure(0, 0);
        r.layout(0, 0, 1080, 1920);
        // The QR test selects position 0 and then uses the QR button; the manual test selects
        // position 1 and fills the form.
        r.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void finishRegister(TopActivity top, RegisterActivity reg) {
        reg.findViewById(R.id.btn_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A completed form finishes RegisterActivity; its result code and intent are then
        // delivered to the launcher's result handling by hand.
        assertTrue(reg.isFinishing());
        shadowOf(top).receiveResult(new Intent(top, RegisterActivity.class),
                shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear() {
        // An empty saved list resets the state left by earlier tests in this class.
        PrefUtils.saveLoginList(RuntimeEnvironment.getApplication(), new java.util.ArrayList<>());
    }

    @Test
    public void qrCodeRegistersTheNas() throws Exception {
        clear();
        TopActivity top = top();
        RegisterActivity reg = register(top);
        selectRow(reg, 0);
        reg.findViewById(R.id.btnQRStart).performClick();
        Intent i = shadowOf(reg).getNextStartedActivityForResult().intent;
        QRCodeCaptureActivity cap = Robolectric.buildActivity(QRCodeCaptureActivity.class, i).setup().get();
        SurfaceView surface = cap.findViewById(R.id.capture_surface_view);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake surface never reports creation by itself, so each registered callback is told
        // it was created before the camera is read below.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // The camera is private to the capture activity, so reflection reads mCamera to get its
        // preview size and feed it frames.
        Field f = QRCodeCaptureActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(cap);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // QRcodeCRev4 encodes CRLF-separated lines carrying the fixture's PIN and device name; the
        // capture activity must decode them back.
        String text = new QRcodeCRev4().getQRData("[RL3]\r\nPINCODE=" + NasFixture.PIN + "\r\nDEVNAME=" + NasFixture.NAME);
        byte[] frame = nv21(text, size.width, size.height);
        // Each poll feeds the same frame again, in case earlier frames arrive before the activity
        // is ready, and the wait ends once the activity finishes itself.
        until(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return cap.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(cap).getResultCode());
        shadowOf(reg).receiveResult(i, Activity.RESULT_OK, shadowOf(cap).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        type(reg, R.id.edit_user, NasFixture.USER);
        type(reg, R.id.edit_password, NasFixture.PASSWORD);
        finishRegister(top, reg);
        assertEquals(Arrays.asList(NasFixture.NAME), names());
        // Index 1 because the saved list keeps a header entry ahead of the NAS.
        assertEquals(NasFixture.PIN, PrefUtils.loadLoginList(top).get(1).getPincode());
        assertEquals(Arrays.asList(NasFixture.NAME), shown(top));
    }

    /** A preview frame (NV21) of the QR code of the text, centred. */
    private static byte[] nv21(String text, int w, int h) throws Exception {
        // The QR takes half the shorter side: a 320x240 preview asks for a 120x120 matrix, and if
        // the writer returns that size it is placed at x0 = (320 - 120) / 2 = 100 and y0 = (240 -
        // 120) / 2 = 60.
        int side = Math.min(w, h) / 2;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a w*h luminance plane followed by interleaved chroma of half that size, so
        // w*h*3/2 bytes in all; filling everything with 128 leaves the chroma neutral.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int x0 = (w - m.getWidth()) / 2, y0 = (h - m.getHeight()) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int qx = x - x0, qy = y - y0;
                boolean black = qx >= 0 && qy >= 0 && qx < m.getWidth() && qy < m.getHeight() && m.get(qx, qy);
                // Only the luminance plane is written: 0 for dark modules and 255 elsewhere,
                // margin included, giving the decoder a grey-scale picture.
                frame[y * w + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void manualFormSavesTheNasAndRefusesAnEmptyPin() throws Exception {
        clear();
        TopActivity top = top();
        RegisterActivity reg = register(top);
        selectRow(reg, 1);
        type(reg, R.id.edit_login_name, "Manual");
        type(reg, R.id.edit_user, NasFixture.USER);
        type(reg, R.id.edit_password, NasFixture.PASSWORD);
        reg.findViewById(R.id.btn_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a PIN the complete button must leave the activity open and set an error on the
        // PIN field; once the PIN is typed, the form finishes.
        assertFalse(reg.isFinishing());
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) reg.findViewById(R.id.input_layout_pincode)).getError());
        type(reg, R.id.edit_pincode, NasFixture.PIN);
        finishRegister(top, reg);
        assertEquals(Arrays.asList("Manual"), names());
        assertEquals(Arrays.asList("Manual"), shown(top));
    }

    @Test
    public void menuEditsSharesLogsOutAndDeletes() throws Exception {
        clear();
        top(); // the empty list, with its header, as the app saves it
        // Registering after the first launch keeps the saved header ahead of the new entry; the
        // returned item supplies the id used for the session below.
        LoginItemData item = nas.register(RuntimeEnvironment.getApplication(), NasFixture.PASSWORD);
        TopActivity top = top();
        assertEquals(Arrays.asList(NasFixture.NAME), shown(top));

        // share: the QR decodes back to the same NAS
        menu(top, NasFixture.NAME, R.id.sheet_layout_share);
        ImageView qr = top.findViewById(R.id.imageQR);
        until(() -> qr.getVisibility() == View.VISIBLE);
        // The shared QR is read back from the ImageView's bitmap with the ZXing reader, and
        // QRcodeCRev4.Decode must accept that text and yield the fixture's PIN and name.
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        QRcodeCRev4 q = new QRcodeCRev4();
        assertTrue(q.Decode(text));
        assertEquals(NasFixture.PIN, q.getPincode());
        assertEquals(NasFixture.NAME, q.getModel());
        top.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // edit: a new name
        menu(top, NasFixture.NAME, R.id.sheet_layout_edit);
        type(top, R.id.edit_login_name, "Renamed");
        top.findViewById(R.id.btn_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Renamed"), names());
        assertEquals(Arrays.asList("Renamed"), shown(top));

        // log out: the session goes
        String session = nas.login(top, item);
        // A real session from the fixture is put in the application's session map under the item's
        // id, so logging out has an entry to remove.
        RLFApplication.getInstance().sessionList.put(item.getId(), session);
        menu(top, "Renamed", R.id.sheet_layout_logout);
        until(() -> !RLFApplication.getInstance().sessionList.containsKey(item.getId()));

        // delete, confirmed
        menu(top, "Renamed", R.id.sheet_layout_delete);
        // The confirmation is told apart from other dialogs by its message, the delete-account
        // string.
        String confirm = top.getString(R.string.dlg_msg_delete_account);
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && confirm.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, the Default entries in storage and the rows on screen are both empty.
        assertEquals(Arrays.asList(), names());
        assertEquals(Arrays.asList(), shown(top));
    }
}
