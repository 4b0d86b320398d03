package jp.wellavio.remotelinkfiles.ui.receive.listener;

import java.util.concurrent.ScheduledExecutorService;

import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;

/**
 * The host's hold on the NAS the chooser pages browse: its account, tunnel endpoints, session and
 * key, and one executor that runs the pages' listings one at a time.
 */
public interface ConnectionHolder {
    void setSession(String session);

    String getSession();

    LoginItemData getLoginItem();

    ConnectingLandiskData getConnectingLandisk();

    String getKey();

    ScheduledExecutorService getSingleExecutor();
}
