/*
 * Callbacks reporting an operation's completion, next step, error or cancellation, each keyed by
 * tag.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

public interface OperationListener {
    void onOperationComplete(String tag);
    void onOperationNext(String tag);
    void onOperationError(String tag, Throwable throwable);
    void onOperationCancel(String tag);
}
