/*
 * Holds the six child views of one scanner row, so ScannerAdapter.getView looks them up once and
 * reuses them from the row's tag.
 */
package jp.wellavio.rlfscansnap;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

final class ViewHolder {
    public ImageView imgScanner;   // スキャナータイプ入力欄
    public TextView txtScannerName;// スキャナー名入力欄
    public TextView txtScannerIP;  // スキャナーIP入力欄
    public RadioButton rbSelectItem;
    public CheckedTextView chkTextView;
    public ProgressBar progressBar;
}
