/*
 * Binds the dialog_bottom_share layout to six typed fields: two numbered entries, each with an
 * ImageView icon, a LinearLayout row and a TextView label. inflate builds the view tree and hands
 * its root to bind, which finds every view by id and only then builds the binding through the
 * private constructor. If any view is absent, bind throws a NullPointerException naming that id
 * instead of returning.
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

public final class DialogBottomShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields ending in 1 belong to the first entry and those ending in 2 to the second.
   */
  @NonNull
  public final ImageView sheetIconShare1;

  @NonNull
  public final ImageView sheetIconShare2;

  @NonNull
  public final LinearLayout sheetLayoutShare1;

  @NonNull
  public final LinearLayout sheetLayoutShare2;

  @NonNull
  public final TextView sheetShare1;

  @NonNull
  public final TextView sheetShare2;

  /**
   * Private; bind calls it only after all six views passed their null checks, so every field is
   * non-null.
   */
  private DialogBottomShareBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sheetIconShare1, @NonNull ImageView sheetIconShare2,
      @NonNull LinearLayout sheetLayoutShare1, @NonNull LinearLayout sheetLayoutShare2,
      @NonNull TextView sheetShare1, @NonNull TextView sheetShare2) {
    this.rootView = rootView;
    this.sheetIconShare1 = sheetIconShare1;
    this.sheetIconShare2 = sheetIconShare2;
    this.sheetLayoutShare1 = sheetLayoutShare1;
    this.sheetLayoutShare2 = sheetLayoutShare2;
    this.sheetShare1 = sheetShare1;
    this.sheetShare2 = sheetShare2;
  }

  /**
   * Returns the root cast in bind, typed as LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so nothing is attached and the root's layout parameters are not
   * resolved against a container.
   */
  @NonNull
  public static DialogBottomShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout's root; with attachToParent true, a null parent
    // throws at parent.addView.
    View root = inflater.inflate(R.layout.dialog_bottom_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child fails after the root is already in the
    // parent.
    return bind(root);
  }

  @NonNull
  public static DialogBottomShareBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    // Lookups run icons, rows, then labels, each pair in order 1 then 2; the first null breaks to
    // the throw below, so only that one id is reported.
    missingId: {
      id = R.id.sheet_icon_share1;
      ImageView sheetIconShare1 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconShare1 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_share2;
      ImageView sheetIconShare2 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconShare2 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_share1;
      LinearLayout sheetLayoutShare1 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutShare1 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_share2;
      LinearLayout sheetLayoutShare2 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutShare2 == null) {
        break missingId;
      }

      id = R.id.sheet_share1;
      TextView sheetShare1 = ViewBindings.findChildViewById(rootView, id);
      if (sheetShare1 == null) {
        break missingId;
      }

      id = R.id.sheet_share2;
      TextView sheetShare2 = ViewBindings.findChildViewById(rootView, id);
      if (sheetShare2 == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; another root type throws
      // ClassCastException here.
      return new DialogBottomShareBinding((LinearLayout) rootView, sheetIconShare1, sheetIconShare2,
          sheetLayoutShare1, sheetLayoutShare2, sheetShare1, sheetShare2);
    }
    // getResourceName turns the int id into a readable name such as
    // "jp.wellavio.remotelinkfiles:id/sheet_share2" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
