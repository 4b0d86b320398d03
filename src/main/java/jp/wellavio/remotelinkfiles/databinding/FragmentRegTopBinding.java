/*
 * Ties the fragment_reg_top layout to typed fields: inflate builds the view tree, and bind looks
 * up buttonNetworkChk and then buttonQRSetting, returning a binding only when both exist and
 * otherwise throwing a NullPointerException with the first missing id's resource name.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

/**
 * View binding for fragment_reg_top: the two buttons of the registration entry screen.
 */
public final class FragmentRegTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonNetworkChk;

  @NonNull
  public final Button buttonQRSetting;

  private FragmentRegTopBinding(@NonNull LinearLayout rootView, @NonNull Button buttonNetworkChk,
      @NonNull Button buttonQRSetting) {
    this.rootView = rootView;
    this.buttonNetworkChk = buttonNetworkChk;
    this.buttonQRSetting = buttonQRSetting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, not the parent; the
    // optional add follows.
    View root = inflater.inflate(R.layout.fragment_reg_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegTopBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup, break leaves the block with id still set to that button's id, which the
    // error path names; if both are missing, buttonNetworkChk is reported.
    missingId: {
      id = R.id.buttonNetworkChk;
      Button buttonNetworkChk = ViewBindings.findChildViewById(rootView, id);
      if (buttonNetworkChk == null) {
        break missingId;
      }

      id = R.id.buttonQRSetting;
      Button buttonQRSetting = ViewBindings.findChildViewById(rootView, id);
      if (buttonQRSetting == null) {
        break missingId;
      }

      // rootView must be the layout's LinearLayout root, or this cast fails with
      // ClassCastException.
      return new FragmentRegTopBinding((LinearLayout) rootView, buttonNetworkChk, buttonQRSetting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
