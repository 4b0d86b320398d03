/*
 * Binds the fragment's QR-setting and network-check buttons by id from the given view, while
 * unbind sets both back to null and blocks a second unbind by clearing the stored target.
 */
package jp.wellavio.remotelinkfiles.ui.register.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.wellavio.remotelinkfiles.R;

public class RegisteredTopFragment_ViewBinding implements Unbinder {
  private RegisteredTopFragment target;

  public RegisteredTopFragment_ViewBinding(RegisteredTopFragment target, View source) {
    this.target = target;

    // Either lookup throws if its id is absent under source or the view found is not a Button.
    target.buttonQRSetting = Utils.findRequiredViewAsType(source, R.id.buttonQRSetting, "field 'buttonQRSetting'", Button.class);
    target.buttonNetworkChk = Utils.findRequiredViewAsType(source, R.id.buttonNetworkChk, "field 'buttonNetworkChk'", Button.class);
  }

  @Override
  public void unbind() {
    RegisteredTopFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonQRSetting = null;
    target.buttonNetworkChk = null;
  }
}
