/*
 * Binds the dialog_bottom_gallery_has_func layout to typed fields. inflate builds the view tree
 * from that layout resource and hands its root to bind, which looks up eighteen child views by id
 * and passes them to the private constructor. Six actions (launch, rename, share app, share user,
 * slide show, star) each get an ImageView icon, a TextView label and a LinearLayout row. Because
 * instances come only from bind, every field holds a view that was found; if any lookup fails,
 * bind throws a NullPointerException naming that id and no binding is returned.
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

public final class DialogBottomGalleryHasFuncBinding implements ViewBinding {
  /**
   * The view that bind received, cast to LinearLayout; getRoot returns this same object, so
   * callers show or attach it directly.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Icons, one per action; each pairs with the row and label of the same suffix, for example
   * sheetIconStar with sheetLayoutStar and sheetStar.
   */
  @NonNull
  public final ImageView sheetIconLaunch;

  @NonNull
  public final ImageView sheetIconRename;

  @NonNull
  public final ImageView sheetIconShareApp;

  @NonNull
  public final ImageView sheetIconShareUser;

  @NonNull
  public final ImageView sheetIconSlideShow;

  @NonNull
  public final ImageView sheetIconStar;

  /**
   * First of the six label TextViews; the other five are declared from sheetRename on, after the
   * rows.
   */
  @NonNull
  public final TextView sheetLaunch;

  /**
   * Row containers, one per action, found by id under the root like every other field.
   */
  @NonNull
  public final LinearLayout sheetLayoutLaunch;

  @NonNull
  public final LinearLayout sheetLayoutRename;

  @NonNull
  public final LinearLayout sheetLayoutShareApp;

  @NonNull
  public final LinearLayout sheetLayoutShareUser;

  @NonNull
  public final LinearLayout sheetLayoutSlideShow;

  @NonNull
  public final LinearLayout sheetLayoutStar;

  @NonNull
  public final TextView sheetRename;

  @NonNull
  public final TextView sheetShareApp;

  @NonNull
  public final TextView sheetShareUser;

  @NonNull
  public final TextView sheetSlideShow;

  @NonNull
  public final TextView sheetStar;

  /**
   * Private, so bind is the only caller, and it reaches this call only after every argument passed
   * its null check. Parameters follow the alphabetical order of the id names, the same order bind
   * looks them up in.
   */
  private DialogBottomGalleryHasFuncBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sheetIconLaunch, @NonNull ImageView sheetIconRename,
      @NonNull ImageView sheetIconShareApp, @NonNull ImageView sheetIconShareUser,
      @NonNull ImageView sheetIconSlideShow, @NonNull ImageView sheetIconStar,
      @NonNull TextView sheetLaunch, @NonNull LinearLayout sheetLayoutLaunch,
      @NonNull LinearLayout sheetLayoutRename, @NonNull LinearLayout sheetLayoutShareApp,
      @NonNull LinearLayout sheetLayoutShareUser, @NonNull LinearLayout sheetLayoutSlideShow,
      @NonNull LinearLayout sheetLayoutStar, @NonNull TextView sheetRename,
      @NonNull TextView sheetShareApp, @NonNull TextView sheetShareUser,
      @NonNull TextView sheetSlideShow, @NonNull TextView sheetStar) {
    this.rootView = rootView;
    this.sheetIconLaunch = sheetIconLaunch;
    this.sheetIconRename = sheetIconRename;
    this.sheetIconShareApp = sheetIconShareApp;
    this.sheetIconShareUser = sheetIconShareUser;
    this.sheetIconSlideShow = sheetIconSlideShow;
    this.sheetIconStar = sheetIconStar;
    this.sheetLaunch = sheetLaunch;
    this.sheetLayoutLaunch = sheetLayoutLaunch;
    this.sheetLayoutRename = sheetLayoutRename;
    this.sheetLayoutShareApp = sheetLayoutShareApp;
    this.sheetLayoutShareUser = sheetLayoutShareUser;
    this.sheetLayoutSlideShow = sheetLayoutSlideShow;
    this.sheetLayoutStar = sheetLayoutStar;
    this.sheetRename = sheetRename;
    this.sheetShareApp = sheetShareApp;
    this.sheetShareUser = sheetShareUser;
    this.sheetSlideShow = sheetSlideShow;
    this.sheetStar = sheetStar;
  }

  /**
   * The return type is narrowed from View to LinearLayout, so callers can use LinearLayout methods
   * on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters are not resolved against any
   * container and nothing is attached.
   */
  @NonNull
  public static DialogBottomGalleryHasFuncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, if given, supplies the root's layout parameters. attachToParent true needs a
   * non-null parent, because otherwise parent.addView throws a NullPointerException.
   */
  @NonNull
  public static DialogBottomGalleryHasFuncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent, and bind
    // needs that root; attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_bottom_gallery_has_func, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a child is missing the exception comes after the root is
    // already in the parent.
    return bind(root);
  }

  /**
   * Checks the eighteen ids in a fixed order and stops at the first one that findChildViewById
   * returns null for, so only that id is reported even when several are missing. Once all are
   * found the root is cast to LinearLayout, and a root of another type throws ClassCastException
   * instead.
   */
  @NonNull
  public static DialogBottomGalleryHasFuncBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    // break missingId skips the return and lands on the throw after the block; the block cannot
    // end any other way, since its last statement returns.
    missingId: {
      id = R.id.sheet_icon_launch;
      ImageView sheetIconLaunch = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconLaunch == null) {
        break missingId;
      }

      id = R.id.sheet_icon_rename;
      ImageView sheetIconRename = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconRename == null) {
        break missingId;
      }

      id = R.id.sheet_icon_share_app;
      ImageView sheetIconShareApp = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconShareApp == null) {
        break missingId;
      }

      id = R.id.sheet_icon_share_user;
      ImageView sheetIconShareUser = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconShareUser == null) {
        break missingId;
      }

      id = R.id.sheet_icon_slide_show;
      ImageView sheetIconSlideShow = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconSlideShow == null) {
        break missingId;
      }

      id = R.id.sheet_icon_star;
      ImageView sheetIconStar = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconStar == null) {
        break missingId;
      }

      id = R.id.sheet_launch;
      TextView sheetLaunch = ViewBindings.findChildViewById(rootView, id);
      if (sheetLaunch == null) {
        break missingId;
      }

      id = R.id.sheet_layout_launch;
      LinearLayout sheetLayoutLaunch = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutLaunch == null) {
        break missingId;
      }

      id = R.id.sheet_layout_rename;
      LinearLayout sheetLayoutRename = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutRename == null) {
        break missingId;
      }

      id = R.id.sheet_layout_share_app;
      LinearLayout sheetLayoutShareApp = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutShareApp == null) {
        break missingId;
      }

      id = R.id.sheet_layout_share_user;
      LinearLayout sheetLayoutShareUser = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutShareUser == null) {
        break missingId;
      }

      id = R.id.sheet_layout_slide_show;
      LinearLayout sheetLayoutSlideShow = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutSlideShow == null) {
        break missingId;
      }

      id = R.id.sheet_layout_star;
      LinearLayout sheetLayoutStar = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutStar == null) {
        break missingId;
      }

      id = R.id.sheet_rename;
      TextView sheetRename = ViewBindings.findChildViewById(rootView, id);
      if (sheetRename == null) {
        break missingId;
      }

      id = R.id.sheet_share_app;
      TextView sheetShareApp = ViewBindings.findChildViewById(rootView, id);
      if (sheetShareApp == null) {
        break missingId;
      }

      id = R.id.sheet_share_user;
      TextView sheetShareUser = ViewBindings.findChildViewById(rootView, id);
      if (sheetShareUser == null) {
        break missingId;
      }

      id = R.id.sheet_slide_show;
      TextView sheetSlideShow = ViewBindings.findChildViewById(rootView, id);
      if (sheetSlideShow == null) {
        break missingId;
      }

      id = R.id.sheet_star;
      TextView sheetStar = ViewBindings.findChildViewById(rootView, id);
      if (sheetStar == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned a view.
      return new DialogBottomGalleryHasFuncBinding((LinearLayout) rootView, sheetIconLaunch,
          sheetIconRename, sheetIconShareApp, sheetIconShareUser, sheetIconSlideShow, sheetIconStar,
          sheetLaunch, sheetLayoutLaunch, sheetLayoutRename, sheetLayoutShareApp,
          sheetLayoutShareUser, sheetLayoutSlideShow, sheetLayoutStar, sheetRename, sheetShareApp,
          sheetShareUser, sheetSlideShow, sheetStar);
    }
    // getResourceName yields "package:type/name". For example, a missing star label is reported as
    // "jp.wellavio.remotelinkfiles:id/sheet_star".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used although nothing was dereferenced; getMessage carries the
    // resource name, so a caller or crash log can see which view the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
