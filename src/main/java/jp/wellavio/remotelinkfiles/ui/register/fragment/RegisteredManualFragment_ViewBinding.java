/*
 * Wires thirteen views of the manual registration layout into the fragment's fields when
 * constructed, and nulls them all in unbind. The constructor looks up each view by id under source
 * and casts it to the field's type. A missing or wrongly typed view makes that lookup throw an
 * exception that names the field. The fields are valid only between construction and unbind, and
 * unbind may run once.
 */
package jp.wellavio.remotelinkfiles.ui.register.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import jp.wellavio.remotelinkfiles.R;

public class RegisteredManualFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the null check on it is what rejects a repeated unbind.
   */
  private RegisteredManualFragment target;

  public RegisteredManualFragment_ViewBinding(RegisteredManualFragment target, View source) {
    this.target = target;

    // Each lookup searches only below source, so the view passed in must contain every id listed
    // here, down to the pin image.
    target.editLoginName = Utils.findRequiredViewAsType(source, R.id.edit_login_name, "field 'editLoginName'", EditText.class);
    target.editPincode = Utils.findRequiredViewAsType(source, R.id.edit_pincode, "field 'editPincode'", EditText.class);
    target.editUser = Utils.findRequiredViewAsType(source, R.id.edit_user, "field 'editUser'", EditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditText.class);
    target.layoutAutoLogin = Utils.findRequiredViewAsType(source, R.id.layout_auto_login, "field 'layoutAutoLogin'", LinearLayout.class);
    target.checkAutoLogin = Utils.findRequiredViewAsType(source, R.id.check_auto_login, "field 'checkAutoLogin'", CheckBox.class);
    target.textAutoLogin = Utils.findRequiredViewAsType(source, R.id.text_auto_login, "field 'textAutoLogin'", TextView.class);
    target.btnComplete = Utils.findRequiredViewAsType(source, R.id.btn_complete, "field 'btnComplete'", Button.class);
    target.imageViewPin = Utils.findRequiredViewAsType(source, R.id.imageView_pin, "field 'imageViewPin'", ImageView.class);
    // The four TextInputLayout fields are bound as views of their own, apart from the EditText
    // fields above, each found by its own id.
    target.inputLayoutPincode = Utils.findRequiredViewAsType(source, R.id.input_layout_pincode, "field 'inputLayoutPincode'", TextInputLayout.class);
    target.inputLayoutUser = Utils.findRequiredViewAsType(source, R.id.input_layout_user, "field 'inputLayoutUser'", TextInputLayout.class);
    target.inputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'inputLayoutPassword'", TextInputLayout.class);
    target.inputLayoutLoginName = Utils.findRequiredViewAsType(source, R.id.input_layout_login_name, "field 'inputLayoutLoginName'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    RegisteredManualFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to these views, so none of them can be
    // used after unbind without a new binding.
    target.editLoginName = null;
    target.editPincode = null;
    target.editUser = null;
    target.editPassword = null;
    target.layoutAutoLogin = null;
    target.checkAutoLogin = null;
    target.textAutoLogin = null;
    target.btnComplete = null;
    target.imageViewPin = null;
    target.inputLayoutPincode = null;
    target.inputLayoutUser = null;
    target.inputLayoutPassword = null;
    target.inputLayoutLoginName = null;
  }
}
