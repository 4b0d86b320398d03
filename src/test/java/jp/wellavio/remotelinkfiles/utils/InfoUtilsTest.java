/*
 * Checks with Robolectric that InfoUtils.isExistNewAppInfo reports new information, reports none
 * once AppInformation marks it read, and reports again after the information web service gets a
 * new id. One StandIns object serves every test of the class: it is created before the first test
 * and closed after the last.
 */
package jp.wellavio.remotelinkfiles.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.concurrent.TimeUnit;
import jp.wellavio.appinformation.AppInformation;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StandIns;

/** The information check against the information web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoUtilsTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @Test
    public void newInformationIsReportedUntilItIsRead() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(check(context));
        new AppInformation(context).setRead();
        assertFalse(check(context));
        // the service publishes another
        standIns.info.setId("remotelinkfiles", "information", "2");
        // The id "2" is not the information that was marked read, so the check turns true again.
        assertTrue(check(context));
    }

    private static boolean check(Context context) {
        // blockingFirst waits for the first emitted value; the 20-second timeout turns an
        // observable that never emits into an error that fails the test instead of blocking
        // forever.
        return InfoUtils.isExistNewAppInfo(context).timeout(20, TimeUnit.SECONDS).blockingFirst();
    }
}
