/*
 * Binds the dialog_bottom_sort layout to typed view references. Both inflate overloads build the
 * tree from that resource and pass it to bind, which finds twelve required children under a
 * LinearLayout root and stores them in final public fields. The children come in four sets named
 * date, name, size and tag, and each set has a FrameLayout, a TextView and an ImageView. If any of
 * the twelve ids is missing, or the root is another view type, bind throws instead of returning a
 * partial binding.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class DialogBottomSortBinding implements ViewBinding {
  /**
   * Private, so callers reach it only through getRoot, which narrows the return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout sheetLayoutDate;

  @NonNull
  public final FrameLayout sheetLayoutName;

  @NonNull
  public final FrameLayout sheetLayoutSize;

  @NonNull
  public final FrameLayout sheetLayoutTag;

  @NonNull
  public final TextView sheetOrderDate;

  @NonNull
  public final ImageView sheetOrderDateCheck;

  @NonNull
  public final TextView sheetOrderName;

  @NonNull
  public final ImageView sheetOrderNameCheck;

  @NonNull
  public final TextView sheetOrderSize;

  @NonNull
  public final ImageView sheetOrderSizeCheck;

  @NonNull
  public final TextView sheetOrderTag;

  @NonNull
  public final ImageView sheetOrderTagCheck;

  /**
   * Private, so every instance comes from bind after all twelve lookups have succeeded.
   */
  private DialogBottomSortBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout sheetLayoutDate, @NonNull FrameLayout sheetLayoutName,
      @NonNull FrameLayout sheetLayoutSize, @NonNull FrameLayout sheetLayoutTag,
      @NonNull TextView sheetOrderDate, @NonNull ImageView sheetOrderDateCheck,
      @NonNull TextView sheetOrderName, @NonNull ImageView sheetOrderNameCheck,
      @NonNull TextView sheetOrderSize, @NonNull ImageView sheetOrderSizeCheck,
      @NonNull TextView sheetOrderTag, @NonNull ImageView sheetOrderTagCheck) {
    this.rootView = rootView;
    this.sheetLayoutDate = sheetLayoutDate;
    this.sheetLayoutName = sheetLayoutName;
    this.sheetLayoutSize = sheetLayoutSize;
    this.sheetLayoutTag = sheetLayoutTag;
    this.sheetOrderDate = sheetOrderDate;
    this.sheetOrderDateCheck = sheetOrderDateCheck;
    this.sheetOrderName = sheetOrderName;
    this.sheetOrderNameCheck = sheetOrderNameCheck;
    this.sheetOrderSize = sheetOrderSize;
    this.sheetOrderSizeCheck = sheetOrderSizeCheck;
    this.sheetOrderTag = sheetOrderTag;
    this.sheetOrderTagCheck = sheetOrderTagCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, because inflating with attachToRoot true returns the
    // parent instead of the inflated view. The parent still supplies layout params, and the view
    // is added by hand below.
    View root = inflater.inflate(R.layout.dialog_bottom_sort, parent, false);
    // A true flag with a null parent throws NullPointerException here, so attaching needs a real
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere, but if the root is not a LinearLayout the final cast
   * throws ClassCastException even when every child is present.
   */
  @NonNull
  public static DialogBottomSortBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    // The checks run in a fixed order, and that order decides which id is reported. If both
    // sheet_order_name and sheet_order_tag are absent, name is checked first, so the error names
    // sheet_order_name. The label and the String below can share a name because Java keeps labels
    // in their own namespace.
    missingId: {
      id = R.id.sheet_layout_date;
      // The target type is inferred from the assignment, so a view that has this id but is not a
      // FrameLayout throws ClassCastException here instead of being skipped.
      FrameLayout sheetLayoutDate = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutDate == null) {
        break missingId;
      }

      id = R.id.sheet_layout_name;
      FrameLayout sheetLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutName == null) {
        break missingId;
      }

      id = R.id.sheet_layout_size;
      FrameLayout sheetLayoutSize = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutSize == null) {
        break missingId;
      }

      id = R.id.sheet_layout_tag;
      FrameLayout sheetLayoutTag = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutTag == null) {
        break missingId;
      }

      id = R.id.sheet_order_date;
      TextView sheetOrderDate = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderDate == null) {
        break missingId;
      }

      id = R.id.sheet_order_date_check;
      ImageView sheetOrderDateCheck = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderDateCheck == null) {
        break missingId;
      }

      id = R.id.sheet_order_name;
      TextView sheetOrderName = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderName == null) {
        break missingId;
      }

      id = R.id.sheet_order_name_check;
      ImageView sheetOrderNameCheck = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderNameCheck == null) {
        break missingId;
      }

      id = R.id.sheet_order_size;
      TextView sheetOrderSize = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderSize == null) {
        break missingId;
      }

      id = R.id.sheet_order_size_check;
      ImageView sheetOrderSizeCheck = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderSizeCheck == null) {
        break missingId;
      }

      id = R.id.sheet_order_tag;
      TextView sheetOrderTag = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderTag == null) {
        break missingId;
      }

      id = R.id.sheet_order_tag_check;
      ImageView sheetOrderTagCheck = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderTagCheck == null) {
        break missingId;
      }

      return new DialogBottomSortBinding((LinearLayout) rootView, sheetLayoutDate, sheetLayoutName,
          sheetLayoutSize, sheetLayoutTag, sheetOrderDate, sheetOrderDateCheck, sheetOrderName,
          sheetOrderNameCheck, sheetOrderSize, sheetOrderSizeCheck, sheetOrderTag,
          sheetOrderTagCheck);
    }
    // Reached only through a break, with id still holding the lookup that failed. The message
    // carries the full resource name, for example "jp.wellavio.remotelinkfiles:id/sheet_order_tag".
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here keeps a null out of every @NonNull field, so a wrong layout shows up at bind
    // time, not on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
