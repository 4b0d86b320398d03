package jp.wellavio.appinformation.activity;

import static jp.wellavio.remotelinkfiles.ui.top.TopActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.top.TopActivity;
import jp.wellavio.remotelinkfiles.utils.InfoUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.StandIns;

/** The information pages as the launcher opens them: served by the local server, read, closed. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    /**
     * isExistNewAppInfo is an Rx stream, and blockingFirst waits for its first value. The
     * 20-second timeout makes a lookup that never answers fail the test instead of hanging it.
     */
    private static boolean newInformation(Context context) {
        return InfoUtils.isExistNewAppInfo(context).timeout(20, TimeUnit.SECONDS).blockingFirst();
    }

    @Test
    public void newInformationOpensFromTheLocalServerAndReadingItClearsNew() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(newInformation(context));
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // The dialog appears some time after setup, so the test polls for its tag before it looks
        // the fragment up.
        until(() -> top.getSupportFragmentManager().findFragmentByTag("informationDialogFragment") != null);
        DialogFragment f = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("informationDialogFragment");
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only asks for the activity to start. Polling with peek leaves the request in
        // place for the get on the next line.
        until(() -> shadowOf(top).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(top).getNextStartedActivityForResult().intent;

        // The intent recorded by TopActivity starts InformationActivity, so the activity sees the
        // same extras, including "pages", as it would in the app.
        ActivityController<InformationActivity> c = Robolectric.buildActivity(InformationActivity.class, intent).setup();
        InformationActivity info = c.get();
        WebView web = info.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8055/appinformation/infopages.html", url);
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        // Comparing the served bytes with the asset of the same path shows the local server hands
        // out the bundled page unchanged.
        try (InputStream served = http.getInputStream(); InputStream asset = info.getAssets().open("appinformation/infopages.html")) {
            assertTrue(java.util.Arrays.equals(asset.readAllBytes(), served.readAllBytes()));
        }

        // the page reports each page it shows as read, then closes with the analytics choice
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The "pages" extra is a JSON array. Its size sets how many page/read pairs the loop
        // sends, so every page gets reported as read.
        int pages = new com.google.gson.JsonParser().parse(intent.getStringExtra("pages")).getAsJsonArray().size();
        for (int i = 0; i < pages; i++) {
            client.shouldOverrideUrlLoading(web, "page://" + i);
            client.shouldOverrideUrlLoading(web, "read://");
        }
        // The exit URL carries isDevShare=true. Once all pages are read the activity finishes and
        // newInformation turns false.
        client.shouldOverrideUrlLoading(web, "exit://isDevShare=true");
        assertTrue(info.isFinishing());
        assertFalse(newInformation(context));

        // Passes InformationActivity's result code and intent to TopActivity as its activity
        // result. The stored analytics choice is checked only after this.
        shadowOf(top).receiveResult(intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(PrefUtils.loadAnalytics());
        c.destroy();
    }
}
