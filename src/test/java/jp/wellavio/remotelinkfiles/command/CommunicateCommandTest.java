package jp.wellavio.remotelinkfiles.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StandIns;

/** The login: the tunnel to the NAS stand-in, then the file API's auth over its HTTPS relay. */
@RunWith(RobolectricTestRunner.class)
public class CommunicateCommandTest {

    private static final String PIN = "00112233445566778899AABBCCDDEEFF";
    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        Path folder = Files.createTempDirectory("nas");
        Files.createDirectories(folder.resolve("photos"));
        Properties settings = new Properties();
        settings.setProperty("name", "NAS-LOGIN");
        settings.setProperty("pin", PIN);
        settings.setProperty("user.admin", "secret");
        standIns = new StandIns();
        standIns.startNas(folder, settings);
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @Test
    public void loginFillsTheConnectedNasAndItsSession() {
        Context context = RuntimeEnvironment.getApplication();
        LoginItemData item = new LoginItemData(context, PIN, "NAS-LOGIN", "admin", "secret");
        SimpleResponseData auth = new CommunicateCommand(context).connect(item).blockingFirst();

        assertEquals(0, auth.result);
        assertNotNull(auth.session);
        ConnectingLandiskData nas = StateUtils.getConnectingLandiskData();
        assertEquals(item.getId(), nas.getLoginItemData().getId());
        assertTrue(nas.getEndPoint(), nas.getEndPoint().matches("https://localhost:\\d+/"));
        assertTrue(nas.getHttpEndPoint(), nas.getHttpEndPoint().matches("http://localhost:\\d+/"));
        assertEquals("/logoff", nas.getLogoffurl());
        assertEquals(auth.session, RLFApplication.getInstance().sessionList.get(item.getId()));
        assertEquals(auth.session, StateUtils.getSession());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        LoginItemData item = new LoginItemData(context, PIN, "NAS-LOGIN", "admin", "wrong");
        try {
            new CommunicateCommand(context).connect(item).blockingFirst();
            fail("logged in with a wrong password");
        } catch (RuntimeException expected) {
            assertEquals(null, RLFApplication.getInstance().sessionList.get(item.getId()));
        }
    }
}
