/*
 * Binds the QR image, the two message texts and the progress bar to the fragment's fields, and
 * nulls them in unbind; a repeated unbind throws because target is already null.
 */
package jp.wellavio.remotelinkfiles.ui.top.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.wellavio.remotelinkfiles.R;

public class ShareQRFragment_ViewBinding implements Unbinder {
  private ShareQRFragment target;

  public ShareQRFragment_ViewBinding(ShareQRFragment target, View source) {
    this.target = target;

    target.imageQR = Utils.findRequiredViewAsType(source, R.id.imageQR, "field 'imageQR'", ImageView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    target.progressBarQR = Utils.findRequiredViewAsType(source, R.id.progressBarQR, "field 'progressBarQR'", ProgressBar.class);
    // The qrmsg field is filled from the qr_message id, and since field and id names differ,
    // renaming one does not rename the other.
    target.qrmsg = Utils.findRequiredViewAsType(source, R.id.qr_message, "field 'qrmsg'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareQRFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageQR = null;
    target.msg = null;
    target.progressBarQR = null;
    target.qrmsg = null;
  }
}
