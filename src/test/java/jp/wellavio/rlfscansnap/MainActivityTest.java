/*
 * Tests the scanner screen MainActivity with Robolectric against PFUSSDeviceManager, which reads
 * system properties: scanner.pages names a temp folder holding two page images made before each
 * test, and scanner.password, when set, is the password a connect must give. scan opens the
 * activity, waits for the one found scanner in the list, optionally taps it, picks JPEG or PDF,
 * scans, and closes the result dialog with its negative button, which finishes the activity. It
 * then returns the last folder by name under the ScanSnap folder of external storage. One test
 * checks the saved JPEG and PDF files; the other enters a wrong password, then the right one.
 */
package jp.wellavio.rlfscansnap;

import jp.wellavio.remotelinkfiles.Until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
/** The scanner screen against the stand-in scanner, which feeds the pages of a folder. */
public class MainActivityTest {
    /**
     * Its path goes into scanner.pages, so a device search finds one scanner and every scan feeds
     * these images.
     */
    private File pages;

    @Before
    public void pages() throws Exception {
        // Two pages: a 200x300 ARGB PNG with a red square and a 300x200 RGB JPEG filled blue. They
        // are fed in name order, 1.png then 2.jpg, so the first saved page is 200 wide.
        pages = Files.createTempDirectory("pages").toFile();
        BufferedImage a = new BufferedImage(200, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = a.createGraphics(); g.setColor(Color.RED); g.fillRect(10, 10, 100, 100); g.dispose();
        ImageIO.write(a, "png", new File(pages, "1.png"));
        BufferedImage b = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        g = b.createGraphics(); g.setColor(Color.BLUE); g.fillRect(0, 0, 300, 200); g.dispose();
        ImageIO.write(b, "jpg", new File(pages, "2.jpg"));
        System.setProperty("scanner.pages", pages.getPath());
    }

    @After
    public void clear() {
        // Both properties are cleared so a password set by one test does not reach the next; the
        // manager reads them again on each search and connect.
        System.clearProperty("scanner.pages");
        System.clearProperty("scanner.password");
    }

    private static void until(BooleanSupplier c) throws InterruptedException {
        Until.until(c);
    }

    private static AlertDialog dialog(MainActivity a) {
        // The activity's dialogs come as a DialogFragment tagged "dialog"; null is returned unless
        // one is attached and showing, so until(() -> dialog(a) != null) waits for a dialog to
        // appear.
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : (AlertDialog) f.getDialog();
    }

    /**
     * pdf picks rb_pdf or rb_jpg; tapRow clicks the scanner row before scanning. The folders under
     * ScanSnap are sorted by name and the last is taken as the one this scan saved into.
     */
    private File scan(boolean pdf, boolean tapRow) throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ListView list = a.findViewById(R.id.list_scanner);
        // The adapter must list exactly the one scanner that the search finds.
        until(() -> list.getAdapter().getCount() == 1);
        // Advances the main looper's clock by three seconds so tasks the activity posted with a
        // delay run before the row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ScanSnap ix500", ((TextView) row.findViewById(R.id.scanner_name)).getText().toString());
        if (tapRow) {
            list.performItemClick(row, 0, 0);
        }
        Button scan = a.findViewById(R.id.scan_button);
        // Scanning is only possible once the button is enabled, so the radio choice and the click
        // wait for it.
        until(scan::isEnabled);
        ((RadioButton) a.findViewById(pdf ? R.id.rb_pdf : R.id.rb_jpg)).setChecked(true);
        scan.performClick();
        until(() -> dialog(a) != null);
        AlertDialog d = dialog(a);
        // Both images in the pages folder are fed, so the message counts 2.
        assertEquals("2 page(s) scanned", shadowOf(d).getMessage().toString());
        // After the negative button the activity finishes; the rest of the lifecycle is then
        // driven to destroy, so the next scan starts a new activity.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(a::isFinishing);
        c.pause().stop().destroy();
        File root = new File(Environment.getExternalStorageDirectory(), "ScanSnap");
        File[] folders = root.listFiles();
        Arrays.sort(folders);
        return folders[folders.length - 1];
    }

    @Test
    public void scansTwoPagesAsJpegThenPdf() throws Exception {
        File folder = scan(false, true);
        String[] names = folder.list();
        Arrays.sort(names);
        // JPEG output names each page after its folder plus a four-digit number, so two pages give
        // _0001.jpg and _0002.jpg.
        assertEquals(Arrays.asList(folder.getName() + "_0001.jpg", folder.getName() + "_0002.jpg"), Arrays.asList(names));
        BufferedImage p1 = ImageIO.read(new File(folder, names[0]));
        assertEquals(200, p1.getWidth());

        Thread.sleep(1100); // a new timestamp folder
        folder = scan(true, false); // the last device connects by itself
        names = folder.list();
        // With PDF output both pages go into one file, so the folder holds a single .pdf.
        assertEquals(Arrays.asList(folder.getName() + "_0001.pdf"), Arrays.asList(names));
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text without
        // decoding errors.
        String pdf = new String(Files.readAllBytes(new File(folder, names[0]).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.3"));
        // The page count of two is written zero-padded in the PDF's page tree.
        assertTrue(pdf.contains("/Count 00002"));
        assertTrue(pdf.trim().endsWith("%%EOF"));
    }

    @Test
    public void passwordIsAskedThenConnects() throws Exception {
        // With a password set, a connect fails unless the device was given "1234"; "1111" is
        // refused, the activity asks again, and "1234" connects.
        System.setProperty("scanner.password", "1234");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ListView list = a.findViewById(R.id.list_scanner);
        until(() -> list.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        until(() -> dialog(a) != null);
        AlertDialog d = dialog(a);
        // The first child of the dialog's view is the field the password is typed into.
        android.widget.EditText e = (android.widget.EditText) ((android.view.ViewGroup) shadowOf(d).getView()).getChildAt(0);
        e.setText("1111");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> dialog(a) != null);
        d = dialog(a);
        e = (android.widget.EditText) ((android.view.ViewGroup) shadowOf(d).getView()).getChildAt(0);
        e.setText("1234");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Button scan = a.findViewById(R.id.scan_button);
        // The button enables only after the second, correct password.
        until(scan::isEnabled);
        c.pause().stop().destroy();
    }
}
