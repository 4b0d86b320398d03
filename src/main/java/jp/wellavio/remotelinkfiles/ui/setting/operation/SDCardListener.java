/*
 * Callback run when the user accepts the SD access dialog's positive button.
 */
package jp.wellavio.remotelinkfiles.ui.setting.operation;

public interface SDCardListener {
    public void onSDWriteRequireOverLollipop();
}
