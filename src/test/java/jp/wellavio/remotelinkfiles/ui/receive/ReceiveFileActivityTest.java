/*
 * Checks that ReceiveFileActivity, started with an ACTION_SEND intent carrying a local file,
 * copies that file into a folder chosen on the NAS that NasFixture provides. The fixture is
 * created once for the class and closed after it. The test registers the NAS with its password,
 * taps the NAS row, then the photos folder, and presses OK. It then waits until the file in the
 * fixture's folder reaches the full length before comparing bytes.
 */
package jp.wellavio.remotelinkfiles.ui.receive;

import jp.wellavio.remotelinkfiles.Until;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jp.wellavio.remotelinkfiles.NasFixture;
import jp.wellavio.remotelinkfiles.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A file shared into the app from another app lands in the chosen NAS folder. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveFileActivityTest {
    private static NasFixture nas;

    @BeforeClass
    public static void start() throws Exception {
        nas = new NasFixture();
    }

    @AfterClass
    public static void stop() {
        nas.close();
    }

    private static void until(BooleanSupplier c) throws InterruptedException {
        Until.until(c);
    }

    /** The row of the shown list with this name, once it is there. */
    private static View row(ReceiveFileActivity a, String name) {
        // Reads the list of whatever fragment is in R.id.container, so the same helper serves the
        // NAS list and then the folder list after navigation; null means the list is not shown
        // yet.
        View front = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView list = front == null ? null : front.findViewById(R.id.list);
        if (list == null) {
            return null;
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.name);
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(ReceiveFileActivity a, String name) throws InterruptedException {
        // Each list fills in after loading, so the row is awaited before it is clicked.
        until(() -> row(a, name) != null);
        row(a, name).performClick();
    }

    @Test
    public void sharedFileLandsInTheChosenFolder() throws Exception {
        nas.register(RuntimeEnvironment.getApplication(), NasFixture.PASSWORD);
        File shared = new File(Files.createTempDirectory("shared").toFile(), "note.bin");
        // 70000 bytes from a Random seeded with 7 give the same payload on every run, so a partial
        // copy would fail the length wait.
        byte[] bytes = new byte[70000];
        new java.util.Random(7).nextBytes(bytes);
        Files.write(shared.toPath(), bytes);
        Uri uri = Uri.fromFile(shared);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, uri);
        send.setClipData(ClipData.newRawUri("", uri)); // as startActivity moves EXTRA_STREAM
        ReceiveFileActivity a = Robolectric.buildActivity(ReceiveFileActivity.class, send).setup().get();
        tap(a, NasFixture.NAME);
        tap(a, "photos");
        until(() -> a.findViewById(R.id.btn_ok).isEnabled());
        a.findViewById(R.id.btn_ok).performClick();
        File landed = nas.folder.resolve("photos/note.bin").toFile();
        // Waiting on the full length instead of mere existence keeps the read from starting while
        // the file is still being written.
        until(() -> landed.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(landed.toPath()));
    }
}
