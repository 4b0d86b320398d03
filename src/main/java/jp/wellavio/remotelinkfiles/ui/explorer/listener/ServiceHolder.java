/*
 * Gives explorer components access to the music service instance.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.listener;

import jp.wellavio.remotelinkfiles.service.IMusicService;

public interface ServiceHolder {
    IMusicService getService();
}
