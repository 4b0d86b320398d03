package jp.wellavio.remotelinkfiles.common;

import android.os.Bundle;
import android.view.View;

/**
 *
 * ダイアログ処理通知インターフェース
 *
 */
public interface DialogListener {
    /**
     * ダイアログタップ通知イベント
     * @param id  ダイアログID
     * @param which 押下ボタン(イベントにより処理ラベルは変わる)
     * @param edit  エディットテキストの入力値
     * @param extras 保持データ
     */
    void onDialogClicked(int id, int which, View edit, Bundle extras);

    /**
     * ダイアログキャンセル通知イベント
     * @param id ダイアログID
     * @param extras  保持データ
     */
    void onDialogCanceled(int id, Bundle extras);
}
