/*
 * Looks up the QR start button in an inflated view and assigns it to the fragment's field, then
 * nulls that field when unbind is called.
 */
package jp.wellavio.remotelinkfiles.ui.register.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.wellavio.remotelinkfiles.R;

public class QRReadFragment_ViewBinding implements Unbinder {
  private QRReadFragment target;

  public QRReadFragment_ViewBinding(QRReadFragment target, View source) {
    this.target = target;

    target.btnQRStart = Utils.findRequiredViewAsType(source, R.id.btnQRStart, "field 'btnQRStart'", Button.class);
  }

  @Override
  public void unbind() {
    QRReadFragment target = this.target;
    // A second unbind call fails here, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQRStart = null;
  }
}
