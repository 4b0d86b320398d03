/*
 * Drives the explorer screen under Robolectric against one NasFixture that all tests share,
 * checking the share list, one folder's listing, sorting by size, a name filter and select-all.
 * The fixture starts once before the class and closes after it, and the folder "trip" with four
 * files of distinct sizes is created up front. Each test then starts the explorer anew and opens
 * that folder itself, and Explorer.settle runs after every test so work left by one test cannot
 * reach the next.
 */
package jp.wellavio.remotelinkfiles.ui.explorer;

import static jp.wellavio.remotelinkfiles.ui.explorer.Explorer.until;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import java.util.Arrays;
import jp.wellavio.remotelinkfiles.NasFixture;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The explorer over the NAS stand-in: shares, a folder, sort, filter, select all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LandiskExplorerActivityTest {

    private static NasFixture nas;

    @BeforeClass
    public static void startStandIns() throws Exception {
        nas = new NasFixture();
        // The sizes make size order (gamma.doc 20000, beta.txt 3000, alpha.txt 100, notes.txt 10)
        // differ from name order, so the sort test can tell the two apart.
        Explorer.folder(nas, "trip", "beta.txt", 3000, "alpha.txt", 100, "gamma.doc", 20000, "notes.txt", 10);
    }

    @AfterClass
    public static void stopStandIns() {
        nas.close();
    }

    @After
    public void settle() throws InterruptedException {
        Explorer.settle();
    }

    @Test
    public void sharesThenAFolderWithItsFiles() throws Exception {
        Explorer e = Explorer.start(nas);
        // Before any folder is opened, the listing holds the two shares in name order.
        assertEquals(Arrays.asList("music", "photos"), e.names());
        e.open("trip");
        // With no sort chosen, the files come back in name order.
        assertEquals(Arrays.asList("alpha.txt", "beta.txt", "gamma.doc", "notes.txt"), e.names());
    }

    @Test
    public void sortBySizeDescending() throws Exception {
        Explorer e = Explorer.start(nas).open("trip");
        e.click(R.id.btn_sort);
        // The sort sheet is found by the activity's TAG; the cast relies on it being shown as a
        // DialogFragment.
        DialogFragment sort = (DialogFragment) e.activity.getSupportFragmentManager().findFragmentByTag(LandiskExplorerActivity.TAG);
        sort.getDialog().findViewById(R.id.sheet_layout_size).performClick();
        // The new order is applied asynchronously, so the test polls until the largest file heads
        // the list and only then checks the whole order.
        until(() -> e.names().get(0).equals("gamma.doc"));
        assertEquals(Arrays.asList("gamma.doc", "beta.txt", "alpha.txt", "notes.txt"), e.names());

        // a row tapped, and the sheet gone with its screen (a turn of the phone) before it closes itself
        e.click(R.id.btn_sort);
        DialogFragment again = (DialogFragment) e.activity.getSupportFragmentManager().findFragmentByTag(LandiskExplorerActivity.TAG);
        again.getDialog().findViewById(R.id.sheet_layout_name).performClick();
        // The sheet is removed right after the tap and before it dismisses itself; nothing is
        // asserted, so the test passes only if the pending work copes with the fragment being
        // gone, and settle lets that work run within this test.
        e.activity.getSupportFragmentManager().beginTransaction().remove(again).commitNow();
        Explorer.settle();
    }

    @Test
    public void filterLeavesMatchingNames() throws Exception {
        Explorer e = Explorer.start(nas).open("trip");
        e.click(R.id.btn_filter);
        ((EditText) e.activity.findViewById(R.id.et_filter)).setText(".txt");
        // Three of the four names contain ".txt", so a size of 3 shows the filter is applied;
        // gamma.doc is the one left out.
        until(() -> e.names().size() == 3);
        assertEquals(Arrays.asList("alpha.txt", "beta.txt", "notes.txt"), e.names());
    }

    @Test
    public void selectAllCountsEveryFile() throws Exception {
        Explorer e = Explorer.start(nas).open("trip");
        e.click(R.id.toolbar_menu_select);
        e.click(R.id.toolbar_menu_check);
        // Select mode is entered first, then the check item marks every row; the count lives in
        // StateUtils and is polled because it is not updated at once.
        until(() -> StateUtils.getSelectCount() == 4);
        assertEquals(4, StateUtils.getSelectItems().size());
    }
}
