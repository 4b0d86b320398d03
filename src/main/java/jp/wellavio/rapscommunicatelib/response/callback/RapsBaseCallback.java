/*
 * Reports a request's outcome: its type with an untyped payload, a numeric result code, or a
 * throwable.
 */
package jp.wellavio.rapscommunicatelib.response.callback;

import jp.wellavio.rapscommunicatelib.RapsConsts;

public interface RapsBaseCallback {

    void callbackRapsComplete(RapsConsts.RequestType type, Object data);

    void callbackRapsError(int result);

    void callbackError(Throwable throwable);
}
