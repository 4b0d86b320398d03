/*
 * Binds the dialog_bottom_tag_type layout. inflate reads the resource, and bind finds nine
 * required children under a LinearLayout root and keeps them in final public fields for callers to
 * read. The children form three indexed sets, 0 to 2, and each set has an ImageView, a
 * LinearLayout and a TextView. Any missing id stops bind with an exception, so an instance exists
 * only when all nine are present.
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

public final class DialogBottomTagTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sheetIconTag0;

  @NonNull
  public final ImageView sheetIconTag1;

  @NonNull
  public final ImageView sheetIconTag2;

  @NonNull
  public final LinearLayout sheetLayoutTag0;

  @NonNull
  public final LinearLayout sheetLayoutTag1;

  @NonNull
  public final LinearLayout sheetLayoutTag2;

  @NonNull
  public final TextView sheetTag0;

  @NonNull
  public final TextView sheetTag1;

  @NonNull
  public final TextView sheetTag2;

  /**
   * Reached only from bind, after every lookup has returned a view.
   */
  private DialogBottomTagTypeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sheetIconTag0, @NonNull ImageView sheetIconTag1,
      @NonNull ImageView sheetIconTag2, @NonNull LinearLayout sheetLayoutTag0,
      @NonNull LinearLayout sheetLayoutTag1, @NonNull LinearLayout sheetLayoutTag2,
      @NonNull TextView sheetTag0, @NonNull TextView sheetTag1, @NonNull TextView sheetTag2) {
    this.rootView = rootView;
    this.sheetIconTag0 = sheetIconTag0;
    this.sheetIconTag1 = sheetIconTag1;
    this.sheetIconTag2 = sheetIconTag2;
    this.sheetLayoutTag0 = sheetLayoutTag0;
    this.sheetLayoutTag1 = sheetLayoutTag1;
    this.sheetLayoutTag2 = sheetLayoutTag2;
    this.sheetTag0 = sheetTag0;
    this.sheetTag1 = sheetTag1;
    this.sheetTag2 = sheetTag2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomTagTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so nothing is attached and the root gets no layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomTagTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attaching is asked for, it happens by hand on the
    // next lines, so the binding wraps the inflated view itself.
    View root = inflater.inflate(R.layout.dialog_bottom_tag_type, parent, false);
    // parent must be non-null when this is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view passed in must be the layout's LinearLayout root; another root type throws
   * ClassCastException at the final cast.
   */
  @NonNull
  public static DialogBottomTagTypeBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    // Lookups go by kind: all three icons, then all three layouts, then all three texts. If
    // sheet_tag0 and sheet_icon_tag2 are both missing, sheet_icon_tag2 is reached first and
    // reported.
    missingId: {
      id = R.id.sheet_icon_tag0;
      ImageView sheetIconTag0 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconTag0 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_tag1;
      ImageView sheetIconTag1 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconTag1 == null) {
        break missingId;
      }

      id = R.id.sheet_icon_tag2;
      ImageView sheetIconTag2 = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconTag2 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_tag0;
      // A view with this id that is not a LinearLayout throws ClassCastException at this
      // assignment instead of counting as missing.
      LinearLayout sheetLayoutTag0 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutTag0 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_tag1;
      LinearLayout sheetLayoutTag1 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutTag1 == null) {
        break missingId;
      }

      id = R.id.sheet_layout_tag2;
      LinearLayout sheetLayoutTag2 = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutTag2 == null) {
        break missingId;
      }

      id = R.id.sheet_tag0;
      TextView sheetTag0 = ViewBindings.findChildViewById(rootView, id);
      if (sheetTag0 == null) {
        break missingId;
      }

      id = R.id.sheet_tag1;
      TextView sheetTag1 = ViewBindings.findChildViewById(rootView, id);
      if (sheetTag1 == null) {
        break missingId;
      }

      id = R.id.sheet_tag2;
      TextView sheetTag2 = ViewBindings.findChildViewById(rootView, id);
      if (sheetTag2 == null) {
        break missingId;
      }

      // All nine are found. They go to the constructor in icon, layout, text order, matching the
      // lookups.
      return new DialogBottomTagTypeBinding((LinearLayout) rootView, sheetIconTag0, sheetIconTag1,
          sheetIconTag2, sheetLayoutTag0, sheetLayoutTag1, sheetLayoutTag2, sheetTag0, sheetTag1,
          sheetTag2);
    }
    // id holds the first lookup that failed. Its resource name, such as
    // "jp.wellavio.remotelinkfiles:id/sheet_tag1", goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
