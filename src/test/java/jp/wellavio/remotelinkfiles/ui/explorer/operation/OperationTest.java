/*
 * Runs file operations through the explorer UI against a NasFixture and checks the results on disk
 * in the fixture's folder. The operations are upload of a picked document, rename, new folder,
 * copy and paste, download of a file and a folder, overwrite after a question, move, delete after
 * confirmation and upload of scanned pages. Helpers find showing dialogs across nested fragment
 * managers, type into the name dialog, long-press rows and open rows of the add sheet. Each test
 * makes its own folder so it does not see another test's files, and settle runs after every test.
 * A last test checks that a tag colour survives activity recreation.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import static jp.wellavio.remotelinkfiles.ui.explorer.Explorer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import com.google.android.material.textfield.TextInputLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import javax.imageio.ImageIO;
import jp.wellavio.remotelinkfiles.NasFixture;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.InputDialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.Explorer;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.tag.TagEditDialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.tag.TagEditDialogViewModel;
import jp.wellavio.rlfscansnap.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** File operations from the explorer, seen in the NAS stand-in's folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OperationTest {

    private static NasFixture nas;

    @BeforeClass
    public static void startStandIns() throws Exception {
        nas = new NasFixture();
    }

    @AfterClass
    public static void stopStandIns() {
        nas.close();
    }

    @org.junit.After
    public void settle() throws InterruptedException {
        Explorer.settle();
    }

    private static Path dir(String folder) {
        // Maps a folder name to its path under the fixture's photos share, where the files these
        // tests check on disk live.
        return nas.folder.resolve("photos").resolve(folder);
    }

    /** The dialog fragment of this class shown anywhere in the screen's fragments. */
    private static <T extends DialogFragment> T shown(FragmentManager fm, Class<T> type) {
        // Depth-first: a showing dialog of the type at this level is returned before any child
        // manager is searched, and only added fragments are searched into.
        for (Fragment f : fm.getFragments()) {
            // A fragment counts only once its Dialog exists and is showing, so one still being
            // created or already dismissed is skipped.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return type.cast(f);
            T child = f.isAdded() ? shown(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        // null when nothing matches, which the callers' until loops poll on.
        return null;
    }

    private static InputDialogFragment input(Explorer e) throws Exception {
        // The dialog appears only after main-looper work, so it is polled for before being
        // returned.
        until(() -> shown(e.activity.getSupportFragmentManager(), InputDialogFragment.class) != null);
        return shown(e.activity.getSupportFragmentManager(), InputDialogFragment.class);
    }

    /** Types the name into the name dialog and taps OK. */
    private static void name(Explorer e, String name) throws Exception {
        View v = input(e).getView();
        ((TextView) v.findViewById(R.id.input)).setText(name);
        v.findViewById(R.id.btn_ok).performClick();
        // Idling the main looper runs the work posted by the OK click before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the confirmation that the operation shows. */

    private static void select(Explorer e, String name) {
        // A long press selects the row; idling lets the sheet of operations come up before the
        // next click.
        e.row(name).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void add(Explorer e, int item) throws Exception {
        // The add button opens a sheet whose rows are looked up in the first showing
        // DialogFragment, on the assumption that this is the sheet.
        e.click(R.id.fab_add);
        until(() -> shown(e.activity.getSupportFragmentManager(), DialogFragment.class) != null);
        shown(e.activity.getSupportFragmentManager(), DialogFragment.class).getDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadOfPickedFilesAppearsOnTheNas() throws Exception {
        // Explorer.folder returns the folder's name, which open then takes.
        Explorer e = Explorer.start(nas).open(Explorer.folder(nas, "up", "old.txt", 1));
        File phone = Files.createTempDirectory("phone").toFile();
        // 3 * 1024 * 1024 + 17 = 3145745 bytes, a size that is not a whole number of megabytes.
        byte[] bytes = new byte[3 * 1024 * 1024 + 17];
        // Each byte is i % 251; a period of 251 does not line up with power-of-two sizes, so a
        // byte out of place shows up in the comparison.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i % 251);
        File picked = new File(phone, "movie.bin");
        Files.write(picked.toPath(), bytes);
        add(e, R.id.sheet_layout_upload_file);
        Intent picker = shadowOf(e.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The document picker's result is fed back as a file URI that points at the picked file.
        shadowOf(e.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Waits until the file is both on disk and in the explorer's list.
        until(() -> Files.exists(dir("up").resolve("movie.bin")) && e.names().contains("movie.bin"));
        assertArrayEquals(bytes, Files.readAllBytes(dir("up").resolve("movie.bin")));
    }

    @Test
    public void newFolderRenameAndCopyChangeTheNasFolder() throws Exception {
        String ops = Explorer.folder(nas, "ops", "b.txt", 20, "c.txt", 30);
        // a.txt sits directly in the photos share's top folder, next to ops.
        Files.write(dir("a.txt"), new byte[10]);
        Explorer e = Explorer.start(nas);
        e.tap("photos"); // a share's top folder
        until(() -> e.names().contains("a.txt"));
        select(e, "a.txt");
        e.click(R.id.sheet_layout_rename);
        name(e, "renamed.txt");
        until(() -> Files.exists(dir("renamed.txt")) && e.names().contains("renamed.txt"));
        // Renaming moves the file, so the old name must be gone.
        assertFalse(Files.exists(dir("a.txt")));

        e.tap(ops);
        until(() -> e.names().contains("b.txt"));
        add(e, R.id.sheet_layout_new_folder);
        name(e, "box");
        until(() -> Files.isDirectory(dir("ops").resolve("box")) && e.names().contains("box"));

        select(e, "b.txt");
        e.click(R.id.sheet_layout_copy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350)); // after the app's tap guard, as a person's back
        e.activity.onBackPressed(); // up to the share's top folder
        until(() -> ((TextView) e.activity.findViewById(R.id.toolbar_title)).getText().toString().equals("photos"));
        // Paste puts the copied b.txt into the folder now shown, the share's top folder.
        e.click(R.id.sheet_btn_paste);
        until(() -> Files.exists(dir("b.txt")));
        // Copying leaves the source in place.
        assertTrue(Files.exists(dir("ops").resolve("b.txt")));
        String[] left = dir("ops").toFile().list();
        Arrays.sort(left);
        // Sorted by name so the check does not depend on the file system's listing order; box,
        // made earlier, stays alongside.
        assertEquals(Arrays.asList("b.txt", "box", "c.txt"), Arrays.asList(left));
    }

    @Test
    public void emptyFolderNameIsRefused() throws Exception {
        Explorer e = Explorer.start(nas).open(Explorer.folder(nas, "empty", "a.txt", 1));
        add(e, R.id.sheet_layout_new_folder);
        // Typing and then clearing makes the field change to empty, which disables OK and shows
        // err_empty naming a folder.
        View v = input(e).getView();
        ((TextView) v.findViewById(R.id.input)).setText("x");
        ((TextView) v.findViewById(R.id.input)).setText("");
        assertFalse(v.findViewById(R.id.btn_ok).isEnabled());
        assertEquals(e.activity.getString(R.string.err_empty, e.activity.getString(R.string.folder)),
                ((TextInputLayout) v.findViewById(R.id.input_layout)).getError().toString());
    }

    @Test
    public void downloadOfAFileAndAFolderLandsWithTheSameBytes() throws Exception {
        // The subfolder is made first, so down already holds sub when the explorer opens it.
        Explorer.folder(nas, "down/sub", "s.txt", 300);
        Explorer e = Explorer.start(nas).open(Explorer.folder(nas, "down", "d.bin", 200_000, "e.txt", 5));
        select(e, "d.bin");
        e.tap("sub"); // in the selection mode a tap checks a row
        e.click(R.id.sheet_layout_download);
        File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        // d.bin must reach its full 200000 bytes, and the folder arrives under Downloads as
        // sub/s.txt, keeping its inner path.
        until(() -> new File(downloads, "d.bin").length() == 200_000 && new File(downloads, "sub/s.txt").length() == 300);
        assertArrayEquals(Files.readAllBytes(dir("down").resolve("d.bin")), Files.readAllBytes(new File(downloads, "d.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(dir("down").resolve("sub/s.txt")), Files.readAllBytes(new File(downloads, "sub/s.txt").toPath()));
    }

    @Test
    public void downloadOverAFileThereOverwritesItAfterTheQuestion() throws Exception {
        Explorer e = Explorer.start(nas).open(Explorer.folder(nas, "again", "o.txt", 100));
        File local = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "o.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[] {1, 2, 3}); // an older copy on the phone
        select(e, "o.txt");
        e.click(R.id.sheet_layout_download);
        // The download stops for the overwrite question, and the older 3-byte copy stays until
        // that question is answered.
        until(() -> shown(e.activity.getSupportFragmentManager(), OverwriteDialogFragment.class) != null);
        assertEquals(3, local.length());
        shown(e.activity.getSupportFragmentManager(), OverwriteDialogFragment.class).getDialog().findViewById(R.id.btn_overwrite).performClick();
        // After the overwrite, the local file has the NAS file's 100 bytes.
        until(() -> local.length() == 100);
        assertArrayEquals(Files.readAllBytes(dir("again").resolve("o.txt")), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void moveTakesTheFileIntoTheFolder() throws Exception {
        Explorer.folder(nas, "mv/box");
        Explorer e = Explorer.start(nas).open(Explorer.folder(nas, "mv", "c.txt", 30));
        select(e, "c.txt");
        e.click(R.id.sheet_layout_move);
        // In move mode a tap opens the folder, and box is empty, so the list empties before paste.
        e.tap("box");
        until(() -> e.names().isEmpty());
        e.click(R.id.sheet_btn_paste);
        // Moving leaves nothing at the source.
        until(() -> Files.exists(dir("mv").resolve("box/c.txt")) && !Files.exists(dir("mv").resolve("c.txt")));
        // The list of box then shows the moved file.
        until(() -> e.names().contains("c.txt"));
    }

    @Test
    public void deleteAfterItsConfirmationRemovesTheFile() throws Exception {
        Explorer e = Explorer.start(nas).open(Explorer.folder(nas, "del", "a.txt", 10, "b.txt", 20));
        select(e, "a.txt");
        e.click(R.id.sheet_btn_delete);
        // The confirmation is a plain AlertDialog, found as the latest dialog Robolectric has
        // seen.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> !Files.exists(dir("del").resolve("a.txt")) && !e.names().contains("a.txt"));
        // Only the selected file is removed.
        assertTrue(Files.exists(dir("del").resolve("b.txt")));
    }

    @Test
    public void scannerRowUploadsTheScannedPagesAndRemovesThem() throws Exception {
        File pages = Files.createTempDirectory("pages").toFile();
        ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "png", new File(pages, "1.png"));
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", new File(pages, "2.png"));
        // Set before the scan and cleared in finally, so it does not outlast this test even if it
        // fails.
        System.setProperty("scanner.pages", pages.getPath());
        try {
            Explorer e = Explorer.start(nas).open(Explorer.folder(nas, "scans", "old.txt", 1));
            // the settings screen's scanner switch
            PreferenceManager.getDefaultSharedPreferences(e.activity).edit().putBoolean("KEY_SCANSNAP_CHECK", true).commit();
            // The preference is committed synchronously before the add sheet opens and its scanner
            // row is tapped.
            add(e, R.id.sheet_layout_scansnap);
            Intent scan = shadowOf(e.activity).getNextStartedActivityForResult().intent;
            // The scanner activity is built by hand from the intent the explorer started, since
            // Robolectric does not launch it.
            MainActivity scanner = Robolectric.buildActivity(MainActivity.class, scan).setup().get();
            ListView devices = scanner.findViewById(jp.wellavio.rlfscansnap.R.id.list_scanner);
            // Exactly one scanner device must appear in the list before one is picked.
            until(() -> devices.getAdapter().getCount() == 1);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
            View button = scanner.findViewById(jp.wellavio.rlfscansnap.R.id.scan_button);
            until(button::isEnabled);
            button.performClick();
            // Scanning ends with a framework dialog tagged "dialog"; its negative button makes the
            // scanner finish.
            until(() -> scanner.getFragmentManager().findFragmentByTag("dialog") != null);
            android.app.DialogFragment done = (android.app.DialogFragment) scanner.getFragmentManager().findFragmentByTag("dialog");
            ((android.app.AlertDialog) done.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            until(scanner::isFinishing);
            Intent result = shadowOf(scanner).getResultIntent();
            // The first RLF_filename entry is a directory whose files are the scanned pages.
            File[] scanned = new File(result.getStringArrayListExtra("RLF_filename").get(0)).listFiles();
            assertTrue(scanned.length > 0);
            // The scanner's result code and intent are handed back to the explorer, which uploads
            // the pages into the open folder.
            shadowOf(e.activity).receiveResult(scan, shadowOf(scanner).getResultCode(), result);
            for (File f : scanned) until(() -> Files.exists(dir("scans").resolve(f.getName())));
            // Once uploaded, every local page file is deleted.
            until(() -> Arrays.stream(scanned).noneMatch(File::exists));
        } finally {
            System.clearProperty("scanner.pages");
        }
    }

    @Test
    public void aTagColourPickedStaysWhenTheScreenTurns() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The dialog opens with red for the tag "work".
        TagEditDialogFragment.newInstance("work", Color.RED).show(c.get().getSupportFragmentManager(), "tag");
        shadowOf(Looper.getMainLooper()).idle();
        ((TagEditDialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("tag")).onColorSelected(Color.BLUE); // the palette's pick
        // Recreation rebuilds the fragment, so the colour can only survive through the ViewModel
        // scoped to it.
        c.recreate();
        Fragment again = c.get().getSupportFragmentManager().findFragmentByTag("tag");
        // A provider on the recreated fragment returns the kept ViewModel, whose colour is the
        // blue picked before.
        assertEquals(Integer.valueOf(Color.BLUE), new ViewModelProvider(again).get(TagEditDialogViewModel.class).getTagColor());
    }
}
