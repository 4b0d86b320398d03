/*
 * Wraps the dialog_bottom_sort_genic layout. inflate reads that resource, and bind collects nine
 * required children beneath a LinearLayout root into final public fields, which are the object's
 * only state. The children form three sets, newer, older and tag, and each set has a FrameLayout,
 * a TextView and an ImageView. bind either finds all nine or throws, so no instance holds a null
 * view.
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

public final class DialogBottomSortGenicBinding implements ViewBinding {
  /**
   * Set once from bind's cast of the root view, and handed out unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout sheetLayoutNewer;

  @NonNull
  public final FrameLayout sheetLayoutOlder;

  @NonNull
  public final FrameLayout sheetLayoutTag;

  @NonNull
  public final TextView sheetOrderNewer;

  @NonNull
  public final ImageView sheetOrderNewerCheck;

  @NonNull
  public final TextView sheetOrderOlder;

  @NonNull
  public final ImageView sheetOrderOlderCheck;

  @NonNull
  public final TextView sheetOrderTag;

  @NonNull
  public final ImageView sheetOrderTagCheck;

  private DialogBottomSortGenicBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout sheetLayoutNewer, @NonNull FrameLayout sheetLayoutOlder,
      @NonNull FrameLayout sheetLayoutTag, @NonNull TextView sheetOrderNewer,
      @NonNull ImageView sheetOrderNewerCheck, @NonNull TextView sheetOrderOlder,
      @NonNull ImageView sheetOrderOlderCheck, @NonNull TextView sheetOrderTag,
      @NonNull ImageView sheetOrderTagCheck) {
    this.rootView = rootView;
    this.sheetLayoutNewer = sheetLayoutNewer;
    this.sheetLayoutOlder = sheetLayoutOlder;
    this.sheetLayoutTag = sheetLayoutTag;
    this.sheetOrderNewer = sheetOrderNewer;
    this.sheetOrderNewerCheck = sheetOrderNewerCheck;
    this.sheetOrderOlder = sheetOrderOlder;
    this.sheetOrderOlderCheck = sheetOrderOlderCheck;
    this.sheetOrderTag = sheetOrderTag;
    this.sheetOrderTagCheck = sheetOrderTagCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSortGenicBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attaching, so the root's layout_ attributes stay unused until
    // it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSortGenicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. When attachToParent is set, the view is added by hand, so
    // the returned binding is rooted at the inflated view and not at parent.
    View root = inflater.inflate(R.layout.dialog_bottom_sort_genic, parent, false);
    // Attaching requires a non-null parent; with null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the nine ids, and throws ClassCastException at the end
   * if that view is not a LinearLayout.
   */
  @NonNull
  public static DialogBottomSortGenicBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    // Checks go in the order written: the three containers first, then each text with its image.
    // If sheet_layout_tag and sheet_order_newer are both missing, sheet_layout_tag is checked
    // earlier and is the one reported.
    missingId: {
      id = R.id.sheet_layout_newer;
      // A missing id yields null and triggers the break. A view that has the id but a different
      // class throws ClassCastException at this assignment instead.
      FrameLayout sheetLayoutNewer = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutNewer == null) {
        break missingId;
      }

      id = R.id.sheet_layout_older;
      FrameLayout sheetLayoutOlder = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutOlder == null) {
        break missingId;
      }

      id = R.id.sheet_layout_tag;
      FrameLayout sheetLayoutTag = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutTag == null) {
        break missingId;
      }

      id = R.id.sheet_order_newer;
      TextView sheetOrderNewer = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderNewer == null) {
        break missingId;
      }

      id = R.id.sheet_order_newer_check;
      ImageView sheetOrderNewerCheck = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderNewerCheck == null) {
        break missingId;
      }

      id = R.id.sheet_order_older;
      TextView sheetOrderOlder = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderOlder == null) {
        break missingId;
      }

      id = R.id.sheet_order_older_check;
      ImageView sheetOrderOlderCheck = ViewBindings.findChildViewById(rootView, id);
      if (sheetOrderOlderCheck == null) {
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

      // Reached only when all nine views are found; they go to the constructor in the order the
      // constructor takes them.
      return new DialogBottomSortGenicBinding((LinearLayout) rootView, sheetLayoutNewer,
          sheetLayoutOlder, sheetLayoutTag, sheetOrderNewer, sheetOrderNewerCheck, sheetOrderOlder,
          sheetOrderOlderCheck, sheetOrderTag, sheetOrderTagCheck);
    }
    // Only a break lands here, with id left at the lookup that failed. getResourceName turns it
    // into the package-qualified name, such as jp.wellavio.remotelinkfiles:id/sheet_order_older.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
