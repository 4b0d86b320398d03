/*
 * Callbacks that the dialog fragments use to report button clicks by message number, or an entered
 * password.
 */
package jp.wellavio.rlfscansnap;

import java.util.EventListener;

public interface DialogListener extends EventListener {
    public void doPositiveClick(int msgNo);
    public void doNegativeClick(int msgNo);
    public void doSetPassword(String password);
    public void doCancelPassword(String password);
}
