package jp.wellavio.remotelinkfiles.ui.receive.listener;

import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;

/**
 * Navigation callbacks of the chooser pages to their host.
 */
public interface OnMoveDirectoryListener {
    /**
     * The NAS the app is already connected to (StateUtils) was chosen.
     */
    void onLogin();

    /**
     * A NAS was chosen and logged in to; its share list comes next.
     */
    void onLogin(LoginItemData loginItemData, ConnectingLandiskData connectingLandiskData, String session);

    /**
     * A folder of the current directory was chosen (its name, no slashes).
     */
    void onMoveDir(String path);

    void onBackDir();

    /**
     * There is nothing to choose (no registered NAS).
     */
    void onEmpty();
}
