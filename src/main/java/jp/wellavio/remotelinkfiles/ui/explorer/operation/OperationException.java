/*
 * Checked exception whose message alone describes why an operation failed.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

public class OperationException  extends Exception {
    public OperationException(String message) {
        super(message);
    }
}
