/*
 * Binds one device row in a login list: a device name, a time text and two image views, one for
 * the device and one for its menu. The row is inflated (or taken as given), each child is resolved
 * by id, and the views are exposed as public final fields. The inflate overloads both hand off to
 * bind, and bind refuses to build a holder while any of the four children is absent.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class ListItemLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView devname;

  @NonNull
  public final ImageView ivDevMenu;

  @NonNull
  public final ImageView ivDevice;

  @NonNull
  public final TextView timeText;

  private ListItemLoginBinding(@NonNull RelativeLayout rootView, @NonNull TextView devname,
      @NonNull ImageView ivDevMenu, @NonNull ImageView ivDevice, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.devname = devname;
    this.ivDevMenu = ivDevMenu;
    this.ivDevice = ivDevice;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only for layout params at inflation; attaching is a separate addView step,
    // which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The checks run in field order and break at the first null, leaving id on that view. If
    // iv_device is absent, the exception names iv_device even when timeText is absent as well.
    missingId: {
      id = R.id.devname;
      TextView devname = ViewBindings.findChildViewById(rootView, id);
      if (devname == null) {
        break missingId;
      }

      id = R.id.iv_dev_menu;
      ImageView ivDevMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivDevMenu == null) {
        break missingId;
      }

      id = R.id.iv_device;
      ImageView ivDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivDevice == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has passed, so a wrong root type shows up
      // as ClassCastException.
      return new ListItemLoginBinding((RelativeLayout) rootView, devname, ivDevMenu, ivDevice,
          timeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
