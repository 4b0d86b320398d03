/*
 * Callback interface with a success notification and a failure notification that carries the
 * Throwable.
 */
package jp.wellavio.remotelinkfiles.command.callback;

public interface OverwriteMethodCallback {

    void onSuccess();
    void onError(Throwable e);

}
