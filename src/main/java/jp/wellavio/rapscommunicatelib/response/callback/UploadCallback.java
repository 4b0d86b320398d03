/*
 * Receives a transfer's progress: each finished unit's response with a running total, bare total
 * updates, and completion, cancellation, result-code or exception events.
 */
package jp.wellavio.rapscommunicatelib.response.callback;

import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;

public interface UploadCallback {

    public void onUnitFinish(SimpleResponseData data, long totalTransfered);

    public void onProgressUpdate(long totalTransfered);

    public void onRapsError(int result);

    public void onComplete();

    public void onCancel();

    public void onError(Throwable throwable);
}
