/*
 * Runs several app jobs under Robolectric against a NasFixture opened once for the class. A push
 * message for a registered NAS is notified and listed in NotifyActivity, and push registration
 * reaches the push service. SettingProvider answers only a listed partner whose certificate
 * matches. The speed test and load test screens run against the NAS. Most tests first register the
 * NAS and give it a known MAC, because push messages name their NAS by that MAC as nasId. Each
 * test ends with Explorer.settle, and two nested shadows supply platform checks the tests need.
 */
package jp.wellavio.remotelinkfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import jp.wellavio.remotelinkfiles.test.LoadTestActivity;
import jp.wellavio.remotelinkfiles.test.speed.SpeedMeasurementActivity;
import jp.wellavio.remotelinkfiles.ui.explorer.Explorer;
import jp.wellavio.remotelinkfiles.ui.notify.NotifyActivity;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Push.PushMessagingService;
import jp.wellavio.remotelinkfiles.utils.Push.PushRegister;
import jp.wellavio.remotelinkfiles.utils.provider.SettingProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentProvider;

/** Push notifications, the partners' provider, the speed and load tests, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    /**
     * The MAC given to the registered login item. Push messages carry it as nasId, and push
     * registration sends it to the push service.
     */
    private static final String MAC = "00:A0:B0:12:34:56";
    private static NasFixture nas;

    @BeforeClass
    public static void up() throws Exception {
        nas = new NasFixture();
    }

    @AfterClass
    public static void down() {
        nas.close();
    }

    @org.junit.After
    public void settle() throws InterruptedException {
        Explorer.settle();
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static void until(BooleanSupplier c) throws InterruptedException {
        Until.untilClock(c);
    }

    /** The texts shown under a view, depth first. */
    private static List<String> texts(View v, List<String> out) {
        // Only visible TextViews are collected, so hidden labels cannot satisfy the containsAll
        // checks.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The NAS in the login list with its MAC, as a login leaves it. */
    private static LoginItemData registerWithMac() {
        // register writes the login list, and the MAC is then set on its first item and saved
        // back. list.get(0) assumes the fixture's NAS is the first entry.
        nas.register(ctx(), NasFixture.PASSWORD);
        ArrayList<LoginItemData> list = PrefUtils.loadLoginList(ctx());
        list.get(0).setMacAddr(MAC);
        PrefUtils.saveLoginList(ctx(), list);
        return list.get(0);
    }

    @Test
    public void pushMessageIsStoredAndListed() throws Exception {
        LoginItemData item = registerWithMac();
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("nas@fcm.example").setMessageId("m1")
                .addData("nasId", MAC).addData("title", "Disk almost full").addData("message", "photos is 95% full")
                .addData("date", "2026/12/17 06:00:00").build());
        // This message names a MAC no login holds, so it must not show up in this NAS's list
        // below.
        service.onMessageReceived(new RemoteMessage.Builder("nas@fcm.example").setMessageId("m2")
                .addData("nasId", "00:00:00:00:00:01").addData("title", "Other NAS").build());
        // The notification is found by its android.text extra, which must hold the message body.
        assertTrue(shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream().anyMatch(n -> "photos is 95% full".equals(n.extras.getString("android.text"))));

        NotifyActivity a = Robolectric.buildActivity(NotifyActivity.class,
                new Intent(ctx(), NotifyActivity.class).putExtra(NotifyActivity.KEY_LOGIN_ITEM_DATA, item)).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        // The list fills after setup, so the test waits for exactly one row, the message for this
        // MAC.
        until(() -> list.getChildCount() == 1);
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Disk almost full", "photos is 95% full")));
        assertFalse(shown.contains("Other NAS"));
    }

    /** The phone has Google Play services (Robolectric's has none). */
    @org.robolectric.annotation.Implements(className = "com.google.android.gms.common.GoogleApiAvailability")
    public static class PlayServices {
        /**
         * Returning 0 makes Play services look available, so the app goes on to register for push.
         */
        @org.robolectric.annotation.Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return 0; // ConnectionResult.SUCCESS
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void registeringNasForPushReachesService() throws Exception {
        registerWithMac();
        // Firebase hands the app its token.
        Robolectric.setupService(PushMessagingService.class).onNewToken("token-1");
        // The token is saved asynchronously. Waiting for it first means the registration below
        // sends "token-1".
        until(() -> "token-1".equals(PrefUtils.loadDeviceToken()));
        // The service stores registrations under the app name and the token joined by one space.
        String key = ctx().getString(R.string.app_name) + " token-1";
        PushRegister.INSTANCE.addNasID(PrefUtils.loadLoginList(ctx()), MAC);
        // Both sides must agree: the service holds the MAC under that key, and the app saves it as
        // the MAC it gets notices for.
        until(() -> Arrays.asList(MAC).equals(nas.standIns.push.registered.get(key)));
        until(() -> Arrays.asList(MAC).equals(PrefUtils.loadNotificationMacAddress()));
        // Removing the MAC with an empty login list must leave the token's registered list empty
        // on the service.
        PushRegister.INSTANCE.removeNasID(new ArrayList<>(), MAC);
        until(() -> nas.standIns.push.registered.get(key).isEmpty());
    }

    /** The platform's check of a package's signing certificate (Robolectric lacks it). */
    @org.robolectric.annotation.Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class SigningCertificates extends org.robolectric.shadows.ShadowApplicationPackageManager {
        @org.robolectric.annotation.Implementation
        protected boolean hasSigningCertificate(String pkg, byte[] cert, int type) throws Exception {
            // Takes the SHA-256 of each signature of the installed package and compares it with
            // cert, and any single match returns true.
            for (Signature s : RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(pkg, android.content.pm.PackageManager.GET_SIGNATURES).signatures) {
                if (Arrays.equals(cert, MessageDigest.getInstance("SHA-256").digest(s.toByteArray()))) return true;
            }
            return false;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = SigningCertificates.class)
    public void providerAnswersListedPartnerOnly() throws Exception {
        registerWithMac();
        // a package named in the list, signed with another certificate, is refused
        PackageInfo impostor = new PackageInfo();
        impostor.packageName = "jp.wellavio.cdrecomusic";
        impostor.signatures = new Signature[] {new Signature("another certificate".getBytes())};
        shadowOf(ctx().getPackageManager()).installPackage(impostor);
        // The shadow lets the test set which package the provider sees as its caller.
        SettingProvider provider = Robolectric.setupContentProvider(SettingProvider.class, SettingProvider.AUTHORITY);
        ShadowContentProvider shadow = org.robolectric.shadow.api.Shadow.extract(provider);
        for (String caller : new String[] {impostor.packageName, "jp.example.other"}) {
            shadow.setCallingPackage(caller);
            try {
                provider.query(SettingProvider.Setting.CONTENT_URI, null, null, null, null);
                fail("answered " + caller);
            } catch (SecurityException expected) {
            }
        }
        // The listed partners' certificates are not to be had here: a test partner is listed
        // with its certificate's SHA-256 as the list holds the others.
        byte[] cert = "partner certificate".getBytes();
        PackageInfo partner = new PackageInfo();
        partner.packageName = "jp.example.partner";
        partner.signatures = new Signature[] {new Signature(cert)};
        shadowOf(ctx().getPackageManager()).installPackage(partner);
        // The whitelist is a private static field reached by reflection. The digest is written
        // with %064X as 64 upper-case hex digits, so a hash that starts with zero bytes keeps its
        // leading zeros.
        java.lang.reflect.Field f = SettingProvider.class.getDeclaredField("sWhitelists");
        f.setAccessible(true);
        assertTrue(((jp.wellavio.remotelinkfiles.utils.provider.PkgCertWhitelists) f.get(null)).add(partner.packageName,
                String.format("%064X", new java.math.BigInteger(1, MessageDigest.getInstance("SHA-256").digest(cert)))));
        shadow.setCallingPackage(partner.packageName);
        // Columns 0, 2 and 3 must hold the registered NAS's PIN, user and password.
        try (Cursor c = provider.query(SettingProvider.Setting.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(NasFixture.PIN, c.getString(0));
            assertEquals(NasFixture.USER, c.getString(2));
            assertEquals(NasFixture.PASSWORD, c.getString(3));
        }
    }

    @Test
    public void speedTestUploadsDownloadsDeletesAndReports() throws Exception {
        Explorer e = Explorer.start(nas).open(Explorer.folder(nas, "speed", "a.txt", 1));
        ((NavigationView) e.activity.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.menu_speed_test, 0);
        // The drawer item only records the started intent, and the activity is built from it by
        // hand.
        Intent started = shadowOf(e.activity).getNextStartedActivity();
        SpeedMeasurementActivity a = Robolectric.buildActivity(SpeedMeasurementActivity.class, started).setup().get();
        ((TextView) a.findViewById(R.id.edit_text)).setText("999999999"); // more MB than the phone has free
        a.findViewById(R.id.measure_btn).performClick();
        // The first run asked for more space than is free. The button is still enabled, so no
        // measurement started.
        assertTrue(a.findViewById(R.id.measure_btn).isEnabled());
        ((TextView) a.findViewById(R.id.edit_text)).setText("2");
        ((TextView) a.findViewById(R.id.edit_name)).setText("run 1");
        a.findViewById(R.id.measure_btn).performClick();
        ListView results = a.findViewById(R.id.speed_list);
        until(() -> results.getAdapter().getCount() == 2); // a header row, then the result
        // Row 1 is the result, since row 0 is the header, and it is built through the adapter so
        // its texts can be read without a layout pass.
        List<String> row = texts(results.getAdapter().getView(1, null, results), new ArrayList<>());
        assertTrue(row.toString(), row.containsAll(Arrays.asList("run 1", "2 MB")));
        // The speed must be shown as a decimal number followed by " Mbps".
        assertTrue(row.toString(), row.stream().anyMatch(t -> t.matches("[0-9.]+ Mbps")));
        // The file the measurement writes on the NAS is gone once the result is listed.
        assertFalse(Files.exists(nas.folder.resolve("photos/speed/dummy.txt")));
    }

    @Test
    public void loadTestListsTheWholeShareTreeThenStops() throws Exception {
        // Adds a nested folder with files, so the crawl has to go more than one level deep.
        Explorer.folder(nas, "crawl/inner", "deep.txt", 3);
        Explorer.start(nas); // a login, as the test screen needs
        LoadTestActivity a = Robolectric.buildActivity(LoadTestActivity.class).setup().get();
        a.findViewById(R.id.fab).performClick();
        RecyclerView list = a.findViewById(R.id.recycler);
        long entries;
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(nas.folder)) {
            // Files.walk includes the share folder itself, so one is subtracted. What is left is
            // every file and folder below it.
            entries = all.count() - 1;
        }
        // The crawl is done when the list holds every entry and the progress view is gone, so both
        // are waited on together.
        until(() -> list.getAdapter().getItemCount() == entries && a.findViewById(R.id.progress).getVisibility() == View.GONE);

        // the NAS unreachable: the crawl ends and its button comes back for another try
        StateUtils.getConnectingLandiskData().setHttpsEndPoint("https://localhost:1/");
        a.findViewById(R.id.fab).performClick();
        // After the failure the progress view must go away and the button must come back, so the
        // crawl can be started again.
        until(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE && a.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
    }
}
