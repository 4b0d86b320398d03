/*
 * Gives explorer components the RapsRequest they use for server calls.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.listener;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;

public interface RequestHolder {
    RapsRequest getRequest();
}
