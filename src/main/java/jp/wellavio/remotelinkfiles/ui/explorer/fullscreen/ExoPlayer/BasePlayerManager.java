/*
 * Holds the PlayerCallback that subclasses notify of player status; null means no listener, so
 * subclasses check it before each call.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer;

public abstract class BasePlayerManager {
    protected PlayerCallback mCallback;
    /**
     * プレイヤーステータス コールバック登録
     *
     * @param callback PlayerCallback
     */
    public void setPlayerCallback(PlayerCallback callback) {
        mCallback = callback;
    }

    /**
     * プレイヤーステータス コールバック解除
     */
    public void removePlayerCallback() {
        mCallback = null;
    }

}
