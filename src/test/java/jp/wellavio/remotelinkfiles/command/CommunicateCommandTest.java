/*
 * Checks the app's login against a NAS that one NasFixture serves for the whole class. A right
 * password must give result 0 and a session, recorded in the connection state and in the
 * application's session list; a wrong one must make the blocking call throw and leave no session.
 * Both tests build their own LoginItemData and call CommunicateCommand.connect directly, without
 * saving the NAS to the login list.
 */
package jp.wellavio.remotelinkfiles.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.NasFixture;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login: the tunnel to the NAS stand-in, then the file API's auth over its HTTPS relay. */
@RunWith(RobolectricTestRunner.class)
public class CommunicateCommandTest {

    /**
     * Shared by both tests and made once per class, since the servers behind it hold their ports
     * until closed.
     */
    private static NasFixture nas;

    @BeforeClass
    public static void startStandIns() throws Exception {
        nas = new NasFixture();
    }

    @AfterClass
    public static void stopStandIns() {
        nas.close();
    }

    @Test
    public void loginFillsTheConnectedNasAndItsSession() {
        Context context = RuntimeEnvironment.getApplication();
        LoginItemData item = new LoginItemData(context, NasFixture.PIN, NasFixture.NAME, NasFixture.USER, NasFixture.PASSWORD);
        // blockingFirst blocks this thread until the chain's first item, or rethrows its error;
        // the second test relies on that.
        SimpleResponseData auth = new CommunicateCommand(context).connect(item).blockingFirst();

        assertEquals(0, auth.result);
        assertNotNull(auth.session);
        ConnectingLandiskData nas = StateUtils.getConnectingLandiskData();
        assertEquals(item.getId(), nas.getLoginItemData().getId());
        // The ports are picked by the servers, so only the scheme, the host and the trailing slash
        // are fixed.
        assertTrue(nas.getEndPoint(), nas.getEndPoint().matches("https://localhost:\\d+/"));
        assertTrue(nas.getHttpEndPoint(), nas.getHttpEndPoint().matches("http://localhost:\\d+/"));
        assertEquals("/logoff", nas.getLogoffurl());
        // The session is kept under the login item's id, the same key the wrong-password test
        // expects to stay empty.
        assertEquals(auth.session, RLFApplication.getInstance().sessionList.get(item.getId()));
        assertEquals(auth.session, StateUtils.getSession());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        LoginItemData item = new LoginItemData(context, NasFixture.PIN, NasFixture.NAME, NasFixture.USER, "wrong");
        // fail throws an AssertionError, which this catch of RuntimeException does not take, so a
        // login that succeeds still fails the test.
        try {
            new CommunicateCommand(context).connect(item).blockingFirst();
            fail("logged in with a wrong password");
        } catch (RuntimeException expected) {
            assertEquals(null, RLFApplication.getInstance().sessionList.get(item.getId()));
        }
    }
}
