/*
 * Binds the three views of the dialog_bottom_gallery layout, one ImageView, one LinearLayout and
 * one TextView under the share-app ids, to typed fields. The inflate overloads inflate the layout
 * and pass its root to bind, which returns a binding only if all three ids are found, and
 * otherwise throws naming the first absent one.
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

public final class DialogBottomGalleryBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sheetIconShareApp;

  @NonNull
  public final LinearLayout sheetLayoutShareApp;

  @NonNull
  public final TextView sheetShareApp;

  /**
   * Only bind calls this, after all three views have passed their null checks.
   */
  private DialogBottomGalleryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sheetIconShareApp, @NonNull LinearLayout sheetLayoutShareApp,
      @NonNull TextView sheetShareApp) {
    this.rootView = rootView;
    this.sheetIconShareApp = sheetIconShareApp;
    this.sheetLayoutShareApp = sheetLayoutShareApp;
    this.sheetShareApp = sheetShareApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is passed, so the view comes back detached and its root layout_ attributes are
   * dropped.
   */
  @NonNull
  public static DialogBottomGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root for bind; attaching happens by hand
    // just below, and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_bottom_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomGalleryBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each break exits this block and goes to the throw; with three lookups in order, a layout
    // missing both sheet_icon_share_app and sheet_share_app reports sheet_icon_share_app.
    missingId: {
      id = R.id.sheet_icon_share_app;
      ImageView sheetIconShareApp = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconShareApp == null) {
        break missingId;
      }

      id = R.id.sheet_layout_share_app;
      LinearLayout sheetLayoutShareApp = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutShareApp == null) {
        break missingId;
      }

      id = R.id.sheet_share_app;
      TextView sheetShareApp = ViewBindings.findChildViewById(rootView, id);
      if (sheetShareApp == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, only after all three
      // lookups succeed.
      return new DialogBottomGalleryBinding((LinearLayout) rootView, sheetIconShareApp,
          sheetLayoutShareApp, sheetShareApp);
    }
    // getResourceName gives the failing id's package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
