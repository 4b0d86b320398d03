/*
 * Single-method callback signalling that an upload succeeded.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

// アップロード結果を取得するリスナ
public interface UploadResultListener {
    void onUploadSuccess();
}
