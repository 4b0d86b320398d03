package jp.wellavio.remotelinkfiles;

import android.content.Context;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Properties;
import jp.wellavio.remotelinkfiles.command.CommunicateCommand;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import stubs.StandIns;

/**
 * The stand-ins with a NAS over a fresh folder (shares "photos" and "music"), and the app's ways
 * to register and log in to it. One per test class (@BeforeClass / @AfterClass): the broker holds
 * port 443.
 */
public final class NasFixture implements AutoCloseable {

    public static final String PIN = "0123456789ABCDEF0123456789ABCDEF";
    public static final String NAME = "NAS-TEST";
    public static final String USER = "admin";
    public static final String PASSWORD = "secret";

    public final StandIns standIns;
    public final Path folder;

    public NasFixture() throws Exception {
        folder = Files.createTempDirectory("nas");
        Files.createDirectories(folder.resolve("photos"));
        Files.createDirectories(folder.resolve("music"));
        Properties settings = new Properties();
        settings.setProperty("name", NAME);
        settings.setProperty("pin", PIN);
        settings.setProperty("user." + USER, PASSWORD);
        standIns = new StandIns();
        standIns.startNas(folder, settings);
    }

    /** The NAS in the app's list of NAS, as registering it leaves it. */
    public LoginItemData register(Context context, String password) {
        LoginItemData item = new LoginItemData(context, PIN, NAME, USER, password);
        ArrayList<LoginItemData> list = PrefUtils.loadLoginList(context);
        list.add(item);
        PrefUtils.saveLoginList(context, list);
        return item;
    }

    /** Logs in as the app does (tunnel, then the file API); the session. */
    public String login(Context context, LoginItemData item) {
        return new CommunicateCommand(context).connect(item).blockingFirst().session;
    }

    @Override
    public void close() {
        standIns.close();
    }
}
