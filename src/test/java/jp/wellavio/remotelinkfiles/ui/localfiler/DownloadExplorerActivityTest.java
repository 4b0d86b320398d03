/*
 * Drives DownloadExplorerActivity under Robolectric against real files. The test writes an Album
 * folder holding two files into the path PrefUtils reports as the download location. It opens that
 * folder from the list, then deletes one file through the row menu, its bottom sheet and a
 * confirmation AlertDialog. The helpers lay out the front fragment's RecyclerView so its rows
 * exist, then read rows or find one by its name text. Each step waits through Until.until for the
 * list or dialog it needs.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler;

import jp.wellavio.remotelinkfiles.Until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The local downloads explorer lists a downloaded folder's files and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class DownloadExplorerActivityTest {

    private static void until(BooleanSupplier c) throws InterruptedException {
        Until.until(c);
    }

    /** The rows the front list shows, by name. */
    private static List<View> rows(DownloadExplorerActivity a) {
        List<View> out = new ArrayList<>();
        // The front fragment is whatever sits in R.id.container, so after a folder is opened this
        // reads that folder's list instead of the top level; a fragment without a view yields an
        // empty list.
        View front = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView list = front == null ? null : front.findViewById(R.id.list);
        if (list != null) {
            // Nothing lays the list out in the test, so a manual measure and a 1080x1920 layout
            // make the RecyclerView attach its children; only rows that fit that area are
            // returned.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    private static List<String> names(DownloadExplorerActivity a) {
        List<String> out = new ArrayList<>();
        for (View r : rows(a)) {
            out.add(((TextView) r.findViewById(R.id.name)).getText().toString());
        }
        // Sorting makes the comparison with a fixed expected list independent of the adapter's
        // order.
        Collections.sort(out);
        return out;
    }

    private static View row(DownloadExplorerActivity a, String name) {
        for (View r : rows(a)) {
            if (name.contentEquals(((TextView) r.findViewById(R.id.name)).getText())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void listsAFolderAndDeletesAFile() throws Exception {
        File album = new File(PrefUtils.loadDownloadPath(RuntimeEnvironment.getApplication()), "Album");
        album.mkdirs();
        Files.write(new File(album, "a.jpg").toPath(), new byte[]{1, 2});
        Files.write(new File(album, "b.txt").toPath(), new byte[]{3});
        DownloadExplorerActivity a = Robolectric.buildActivity(DownloadExplorerActivity.class).setup().get();
        until(() -> row(a, "Album") != null);
        row(a, "Album").performClick();
        until(() -> names(a).equals(List.of("a.jpg", "b.txt")));

        // The dialog shown before the tap is kept so the wait below can tell that the menu's sheet
        // is a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        row(a, "b.txt").findViewById(R.id.menu).performClick();
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.sheet_layout_delete).performClick();
        // The delete item opens another dialog; waiting for one that is not the sheet and is an
        // AlertDialog picks out the confirmation.
        until(() -> ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> names(a).equals(List.of("a.jpg")));
        // Both disk and list are checked: b.txt is gone while a.jpg keeps its 2 bytes.
        assertFalse(new File(album, "b.txt").exists());
        assertEquals(2, new File(album, "a.jpg").length());
    }
}
