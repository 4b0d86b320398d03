/*
 * Receives a getmminfo outcome: parsed data paired with a bitmap, a numeric result code, or a
 * throwable.
 */
package jp.wellavio.rapscommunicatelib.response.callback;

import jp.wellavio.rapscommunicatelib.response.data.ResultGetmminfoData;

public interface GetmminfoCallback {

    void callbackGetmminfoComplete(ResultGetmminfoData result);

    void callbackRapsError(int result);

    void callbackError(Throwable throwable);
}
