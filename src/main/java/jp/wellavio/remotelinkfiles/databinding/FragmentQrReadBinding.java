/*
 * Ties the fragment_qr_read layout to a typed field: inflate builds the view tree and hands it to
 * bind, which finds the scan button by id and stops with the missing id's resource name when the
 * layout lacks it.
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
 * View binding for fragment_qr_read: the button that starts the QR scan.
 */
public final class FragmentQrReadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnQRStart;

  private FragmentQrReadBinding(@NonNull LinearLayout rootView, @NonNull Button btnQRStart) {
    this.rootView = rootView;
    this.btnQRStart = btnQRStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrReadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQrReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater size the root from the parent's
    // layout params, and the returned view stays the layout root; the add, when asked for, happens
    // on the next line.
    View root = inflater.inflate(R.layout.fragment_qr_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrReadBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block sends a failed lookup to one shared error path, and id keeps the id
    // tried, so the message names the missing view.
    missingId: {
      id = R.id.btnQRStart;
      Button btnQRStart = ViewBindings.findChildViewById(rootView, id);
      if (btnQRStart == null) {
        break missingId;
      }

      // The root must be the layout's LinearLayout; any other view type fails this cast with
      // ClassCastException.
      return new FragmentQrReadBinding((LinearLayout) rootView, btnQRStart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
