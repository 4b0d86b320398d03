/*
 * Ties the fragment_reg_manual layout to typed fields for the account form. inflate builds the
 * view tree, then bind looks up all thirteen child views by id in a fixed order and, only when
 * every one is found, passes them with the ScrollView root to the private constructor. A layout
 * lacking any of them yields a NullPointerException naming the first missing id in that order, so
 * no binding with a null field is returned.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import jp.wellavio.remotelinkfiles.R;

/**
 * View binding for fragment_reg_manual: the account form (name, PIN, user, password, auto-login).
 */
public final class FragmentRegManualBinding implements ViewBinding {
  /**
   * The layout's own root; getRoot returns it typed as ScrollView, and bind casts the given view
   * to that type, so a root of another type fails with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnComplete;

  @NonNull
  public final CheckBox checkAutoLogin;

  @NonNull
  public final TextInputEditText editLoginName;

  @NonNull
  public final TextInputEditText editPassword;

  @NonNull
  public final TextInputEditText editPincode;

  @NonNull
  public final TextInputEditText editUser;

  @NonNull
  public final ImageView imageViewPin;

  @NonNull
  public final TextInputLayout inputLayoutLoginName;

  @NonNull
  public final TextInputLayout inputLayoutPassword;

  @NonNull
  public final TextInputLayout inputLayoutPincode;

  @NonNull
  public final TextInputLayout inputLayoutUser;

  @NonNull
  public final LinearLayout layoutAutoLogin;

  @NonNull
  public final TextView textAutoLogin;

  /**
   * Private: instances come only from bind, which passes a view for every argument.
   */
  private FragmentRegManualBinding(@NonNull ScrollView rootView, @NonNull Button btnComplete,
      @NonNull CheckBox checkAutoLogin, @NonNull TextInputEditText editLoginName,
      @NonNull TextInputEditText editPassword, @NonNull TextInputEditText editPincode,
      @NonNull TextInputEditText editUser, @NonNull ImageView imageViewPin,
      @NonNull TextInputLayout inputLayoutLoginName, @NonNull TextInputLayout inputLayoutPassword,
      @NonNull TextInputLayout inputLayoutPincode, @NonNull TextInputLayout inputLayoutUser,
      @NonNull LinearLayout layoutAutoLogin, @NonNull TextView textAutoLogin) {
    this.rootView = rootView;
    this.btnComplete = btnComplete;
    this.checkAutoLogin = checkAutoLogin;
    this.editLoginName = editLoginName;
    this.editPassword = editPassword;
    this.editPincode = editPincode;
    this.editUser = editUser;
    this.imageViewPin = imageViewPin;
    this.inputLayoutLoginName = inputLayoutLoginName;
    this.inputLayoutPassword = inputLayoutPassword;
    this.inputLayoutPincode = inputLayoutPincode;
    this.inputLayoutUser = inputLayoutUser;
    this.layoutAutoLogin = layoutAutoLogin;
    this.textAutoLogin = textAutoLogin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent-derived layout params and is attached to
   * nothing.
   */
  @NonNull
  public static FragmentRegManualBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root and not the
    // parent; when attachToParent is true the root is added on the next line and bind still
    // receives the layout root.
    View root = inflater.inflate(R.layout.fragment_reg_manual, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegManualBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; after a break it is the first id whose view was not found.
    int id;
    // Each failed lookup breaks out of this block to the shared error path below, skipping the
    // constructor.
    missingId: {
      // findChildViewById searches the root's descendants by id; lookups run in the order below,
      // so a layout missing both edit_user and text_auto_login is reported as missing edit_user.
      id = R.id.btn_complete;
      Button btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.check_auto_login;
      CheckBox checkAutoLogin = ViewBindings.findChildViewById(rootView, id);
      if (checkAutoLogin == null) {
        break missingId;
      }

      id = R.id.edit_login_name;
      TextInputEditText editLoginName = ViewBindings.findChildViewById(rootView, id);
      if (editLoginName == null) {
        break missingId;
      }

      id = R.id.edit_password;
      TextInputEditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.edit_pincode;
      TextInputEditText editPincode = ViewBindings.findChildViewById(rootView, id);
      if (editPincode == null) {
        break missingId;
      }

      id = R.id.edit_user;
      TextInputEditText editUser = ViewBindings.findChildViewById(rootView, id);
      if (editUser == null) {
        break missingId;
      }

      id = R.id.imageView_pin;
      ImageView imageViewPin = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPin == null) {
        break missingId;
      }

      id = R.id.input_layout_login_name;
      TextInputLayout inputLayoutLoginName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutLoginName == null) {
        break missingId;
      }

      id = R.id.input_layout_password;
      TextInputLayout inputLayoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutPassword == null) {
        break missingId;
      }

      id = R.id.input_layout_pincode;
      TextInputLayout inputLayoutPincode = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutPincode == null) {
        break missingId;
      }

      id = R.id.input_layout_user;
      TextInputLayout inputLayoutUser = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutUser == null) {
        break missingId;
      }

      id = R.id.layout_auto_login;
      LinearLayout layoutAutoLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutAutoLogin == null) {
        break missingId;
      }

      id = R.id.text_auto_login;
      TextView textAutoLogin = ViewBindings.findChildViewById(rootView, id);
      if (textAutoLogin == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found a view.
      return new FragmentRegManualBinding((ScrollView) rootView, btnComplete, checkAutoLogin,
          editLoginName, editPassword, editPincode, editUser, imageViewPin, inputLayoutLoginName,
          inputLayoutPassword, inputLayoutPincode, inputLayoutUser, layoutAutoLogin, textAutoLogin);
    }
    // getResourceName turns the numeric id into its full name, package:type/entry, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a binding with a null field whenever the layout and this binding
    // disagree on ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
