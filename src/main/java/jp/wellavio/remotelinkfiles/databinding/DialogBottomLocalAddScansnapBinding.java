/*
 * Binds the dialog_bottom_local_add_scansnap layout to three typed fields: a LinearLayout row, an
 * ImageView icon and a TextView label. inflate builds the view tree and passes its root to bind,
 * which finds each view by id and hands all three to the private constructor. If one is absent,
 * bind throws a NullPointerException naming its id.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class DialogBottomLocalAddScansnapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sheetIconScansnap;

  @NonNull
  public final LinearLayout sheetLayoutScansnap;

  @NonNull
  public final TextView sheetScansnap;

  /**
   * Private; bind calls it only after all three lookups have returned non-null views.
   */
  private DialogBottomLocalAddScansnapBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sheetIconScansnap, @NonNull LinearLayout sheetLayoutScansnap,
      @NonNull TextView sheetScansnap) {
    this.rootView = rootView;
    this.sheetIconScansnap = sheetIconScansnap;
    this.sheetLayoutScansnap = sheetLayoutScansnap;
    this.sheetScansnap = sheetScansnap;
  }

  /**
   * Returns the root that bind cast to LinearLayout, typed as such so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomLocalAddScansnapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomLocalAddScansnapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root, which bind needs;
    // attachToParent true with a null parent throws at parent.addView.
    View root = inflater.inflate(R.layout.dialog_bottom_local_add_scansnap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomLocalAddScansnapBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    // Lookups run icon, row, label. The first null breaks out to the throw with id still set to
    // that view, so if only the row is absent the message names sheet_layout_scansnap.
    missingId: {
      id = R.id.sheet_icon_scansnap;
      ImageView sheetIconScansnap = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconScansnap == null) {
        break missingId;
      }

      id = R.id.sheet_layout_scansnap;
      LinearLayout sheetLayoutScansnap = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutScansnap == null) {
        break missingId;
      }

      id = R.id.sheet_scansnap;
      TextView sheetScansnap = ViewBindings.findChildViewById(rootView, id);
      if (sheetScansnap == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogBottomLocalAddScansnapBinding((LinearLayout) rootView, sheetIconScansnap,
          sheetLayoutScansnap, sheetScansnap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
