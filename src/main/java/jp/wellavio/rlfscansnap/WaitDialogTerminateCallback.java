/*
 * Called by WaitDialogTask when the dialog's cancel button ended the wait.
 */
package jp.wellavio.rlfscansnap;

public interface WaitDialogTerminateCallback {
    // スキャン中のキャンセル
    public void waitDialogExecCancelButton();
}
