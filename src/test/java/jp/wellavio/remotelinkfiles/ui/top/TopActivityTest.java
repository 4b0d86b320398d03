/*
 * Drives TopActivity, the launcher. The tests cover an empty NAS list, and tapping a registered
 * NAS to log in with the right or wrong password. They also cover the drawer's home network check
 * dialog and the redirect to PermissionActivity when a picked download folder needs access. tapNas
 * registers the NasFixture entry with the given password before building the activity, so the same
 * row leads either to the explorer or to the error dialog. The fixture is created once for the
 * class and closed afterwards.
 */
package jp.wellavio.remotelinkfiles.ui.top;

import jp.wellavio.remotelinkfiles.Until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import jp.wellavio.remotelinkfiles.NasFixture;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.ui.explorer.LandiskExplorerActivity;
import jp.wellavio.remotelinkfiles.ui.permission.PermissionActivity;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: the NAS list, logging in to the NAS stand-in, and the folder-permission screen. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    private static NasFixture nas;

    @BeforeClass
    public static void startStandIns() throws Exception {
        nas = new NasFixture();
    }

    @AfterClass
    public static void stopStandIns() {
        nas.close();
    }

    /**
     * Public and static so SettingActivityTest can import it.
     */
    public static void until(BooleanSupplier c) throws InterruptedException {
        Until.until(c);
    }

    private static View row(Activity a, String name) {
        RecyclerView list = a.findViewById(R.id.dev_list);
        // Exact 1080x1920 measure specs and a layout make the RecyclerView attach rows whose
        // devname text can be matched; null means no shown row has that name.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.devname);
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the NAS's row; the login dialog's outcome. */
    private static TopActivity tapNas(String password) throws InterruptedException {
        // Registration comes first so the launcher finds the entry when it is built.
        nas.register(RuntimeEnvironment.getApplication(), password);
        TopActivity a = Robolectric.buildActivity(TopActivity.class).setup().get();
        row(a, NasFixture.NAME).performClick();
        return a;
    }

    @Test
    public void emptyListShowsNoNas() {
        TopActivity a = Robolectric.buildActivity(TopActivity.class).setup().get();
        // With no NAS saved, the detailed add button is visible and no row bears the fixture's
        // name.
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_add_detail).getVisibility());
        assertEquals(null, row(a, NasFixture.NAME));
    }

    @Test
    public void loginOpensTheExplorerWithAWorkingSession() throws Exception {
        TopActivity a = tapNas(NasFixture.PASSWORD);
        // The explorer starts only after the login completes, so the test waits for the started
        // intent.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent explorer = shadowOf(a).getNextStartedActivity();
        assertEquals(LandiskExplorerActivity.class.getName(), explorer.getComponent().getClassName());
        String session = explorer.getStringExtra("KEY_SESSION");
        assertNotNull(session);
        // The session handed to the explorer must equal the one the application stores under the
        // id of the first saved entry.
        assertEquals(session, RLFApplication.getInstance().sessionList.get(PrefUtils.loadLoginList(a).get(0).getId()));
    }

    /** Drawer: Home network check; the checker app is not installed, so the app asks to install it. */
    private static MaterialDialog networkCheck(TopActivity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350)); // the drawer's 300 ms tap guard
        ((NavigationView) a.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.menu_network_chk, 0);
        // Selecting the menu item shows a MaterialDialog as the latest dialog, and its content
        // must be the not-installed message.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(a.getString(R.string.not_install_home_network_checker), ask.getContentView().getText().toString());
        return ask;
    }

    @Test
    public void homeNetworkCheckOffersTheStoreOrCloses() {
        TopActivity a = Robolectric.buildActivity(TopActivity.class).setup().get();
        MaterialDialog ask = networkCheck(a);
        // Positive starts a VIEW intent for the checker's store page and closes the dialog;
        // negative only closes it and starts nothing.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=jp.wellavio.homenetworkchk"), store.getData());
        assertFalse(ask.isShowing());

        // Reopening works because networkCheck first idles 350 ms again to clear the drawer's tap
        // guard.
        ask = networkCheck(a);
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350)); // the tap guard lets go before the next test
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() throws Exception {
        TopActivity a = tapNas("wrong");
        // A wrong password shows the dialog fragment with this tag and starts no activity.
        until(() -> a.getSupportFragmentManager().findFragmentByTag("RAPS_ERR_DLGDialogFragment") != null);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void permissionScreenKeepsTheChosenFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With device 2 and a saved path, the launcher finishes at once and starts
        // PermissionActivity instead.
        PrefUtils.saveDownloadDevice(context, 2);
        PrefUtils.saveDownloadPath(context, "/storage/emulated/0/Pictures/");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        assertTrue(top.isFinishing());
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());

        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        // Next reveals a button that starts the tree picker; the wait covers the button showing up
        // later.
        p.findViewById(R.id.nextButton).performClick();
        until(() -> p.findViewById(R.id.button) != null && p.findViewById(R.id.button).isShown());
        p.findViewById(R.id.button).performClick();
        Intent picker = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures%2FNAS");
        shadowOf(p).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));

        // Feeding back the picked tree stores it as the download DocumentFile, sets a path ending
        // in the folder the URI names, records the permission and returns to TopActivity.
        assertEquals(DocumentFile.fromTreeUri(context, tree).getUri(), PrefUtils.loadDownloadFileAsDocumentFile(context).getUri());
        assertTrue(PrefUtils.loadDownloadPath(context).endsWith("/Pictures/NAS"));
        assertTrue(PrefUtils.loadFilePermission(context));
        assertEquals(TopActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
        // the launcher no longer asks
        assertTrue(!Robolectric.buildActivity(TopActivity.class).setup().get().isFinishing());
    }
}
