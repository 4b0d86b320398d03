/*
 * Exercises SettingActivity and its PrefFragment under Robolectric. The tests toggle preferences
 * and check the values PrefUtils then loads, and choose the download target through a radio dialog
 * and the system folder picker. They also clear the cache folder after confirmation and open pages
 * in CommonWebViewActivity. Each test calls open() to build a fresh activity and look up the
 * fragment by PrefFragment.TAG, and the helpers act on preferences by key. Waits reuse
 * TopActivityTest.until.
 */
package jp.wellavio.remotelinkfiles.ui.setting;

import static jp.wellavio.remotelinkfiles.ui.top.TopActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.nio.file.Files;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.CommonWebViewActivity;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.StandIns;

/** The settings screen: each setting as PrefUtils reads it, cache clear, and its web pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    private SettingActivity activity;
    private PrefFragment fragment;

    /**
     * Must run before tap, rowWith or pickTarget, which all rely on the activity and fragment
     * fields it sets.
     */
    private void open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        fragment = (PrefFragment) activity.getSupportFragmentManager().findFragmentByTag(PrefFragment.TAG);
    }

    private void tap(String key) {
        // Preference.performClick runs the same handling as a user tap, so two-state preferences
        // flip their stored value.
        fragment.findPreference(key).performClick();
    }

    /** The row of the list that holds a view with the given id. */
    private View rowWith(int id) {
        RecyclerView list = fragment.getListView();
        // An exact 20000-pixel height lets rows far down the preference list be laid out too, so a
        // view such as the analytics checkbox can be found by id.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void switchesChangeWhatPrefUtilsReturns() {
        open();
        assertFalse(PrefUtils.loadShowHiddenFiles());
        tap("KEY_SHOW_HIDDEN_FILES");
        assertTrue(PrefUtils.loadShowHiddenFiles());
        tap("KEY_SCANSNAP_CHECK");
        assertTrue(PrefUtils.loadScanSnapEnabled());
        tap("KEY_USE_GET_RESIZED_IMAGE");
        assertTrue(PrefUtils.loadUseGetResizedImage());
        tap("KEY_SHOW_HIDDEN_FILES");
        assertFalse(PrefUtils.loadShowHiddenFiles());
        // The analytics setting is found by view id instead of preference key; two clicks show it
        // toggles both ways.
        View analytics = rowWith(R.id.checkBox);
        analytics.performClick();
        assertTrue(PrefUtils.loadAnalytics());
        analytics.performClick();
        assertFalse(PrefUtils.loadAnalytics());
    }

    private void pickTarget(int radio) {
        tap(PrefFragment.KEY_DOWNLOAD_PATH_RADIO);
        // Idling the main looper adds the dialog fragment tagged DOWNLOAD_PATH before it is looked
        // up; the second idle lets the radio's click be handled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DOWNLOAD_PATH");
        d.getView().findViewById(radio).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadTargetIsAPickedFolderOrTheDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        open();
        pickTarget(R.id.radioOther);
        // The other-folder radio starts the system tree picker for a result; feeding a tree URI
        // back plays the user's choice.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic%2FNAS");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // After a picked tree the stored device value is 2, and the path is expected to be the
        // folder named in the URI under external storage, which the preference summary also shows.
        assertEquals(2, PrefUtils.loadDownloadDevice(context));
        assertEquals(Environment.getExternalStorageDirectory() + "/Music/NAS", PrefUtils.loadDownloadPath(context));
        assertEquals(DocumentFile.fromTreeUri(context, tree).getUri(), PrefUtils.loadDownloadFileAsDocumentFile(context).getUri());
        assertEquals(Environment.getExternalStorageDirectory() + "/Music/NAS",
                fragment.findPreference(PrefFragment.KEY_DOWNLOAD_PATH_RADIO).getSummary().toString());

        // Switching back to internal storage stores 0 and the public Downloads directory.
        pickTarget(R.id.radioInnerStorage);
        assertEquals(0, PrefUtils.loadDownloadDevice(context));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                PrefUtils.loadDownloadPath(context));
    }

    @Test
    public void cacheClearEmptiesTheCacheFolder() throws Exception {
        // The cache folder lives under the public Downloads directory; one 10-byte file makes it
        // non-empty before the clear.
        File cache = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Utils.getCacheFolder());
        Files.createDirectories(cache.toPath());
        Files.write(new File(cache, "a.jpg").toPath(), new byte[10]);
        open();
        tap(PrefFragment.KEY_CLEAR_CACHE);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The folder itself must be gone, not just its files, and the wait allows the deletion to
        // finish after the dialog closes.
        until(() -> !cache.exists());
    }

    private void opensPage(String key, String url) throws Exception {
        open();
        tap(key);
        // The page activity may be started after the tap returns, so the test waits for it before
        // taking it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        // Building the web activity from that same intent checks that it loads exactly the KEY_URL
        // extra and shows KEY_TITLE in its action bar; a null url skips the fixed-address check.
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, page).setup().get();
        String loaded = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals(page.getStringExtra(CommonWebViewActivity.KEY_URL), loaded);
        assertTrue(loaded, url == null || loaded.equals(url));
        assertEquals(page.getStringExtra(CommonWebViewActivity.KEY_TITLE), web.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void webPagesOpenTheirUrl() throws Exception {
        opensPage(PrefFragment.KEY_PREF_SCANSNAP_MANUAL, "http://www.vendor.example/manual/index.html#p6_3");
        // the terms' address comes from the information web service
        opensPage(PrefFragment.KEY_PREF_TERM, null);
    }
}
