/*
 * Binds the thirteen child views of the dialog_bottom_download layout to typed fields: delete,
 * info, rename and share each get an ImageView, a LinearLayout and a TextView, and a title is
 * bound as an AutofitTextView. The inflate overloads inflate the layout and hand the root to bind,
 * which also works on a view already inflated elsewhere. bind searches for each id in field order,
 * starting with sheet_delete, and either builds a binding from all thirteen views or throws naming
 * the first id it could not find. Fields are final and public, so callers read views straight from
 * the instance but cannot swap them.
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

import me.grantland.widget.AutofitTextView;

public final class DialogBottomDownloadBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot with its LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sheetDelete;

  @NonNull
  public final ImageView sheetIconDelete;

  @NonNull
  public final ImageView sheetIconInfo;

  @NonNull
  public final ImageView sheetIconRename;

  @NonNull
  public final ImageView sheetIconShare;

  @NonNull
  public final TextView sheetInfo;

  @NonNull
  public final LinearLayout sheetLayoutDelete;

  @NonNull
  public final LinearLayout sheetLayoutInfo;

  @NonNull
  public final LinearLayout sheetLayoutRename;

  @NonNull
  public final LinearLayout sheetLayoutShare;

  @NonNull
  public final TextView sheetRename;

  @NonNull
  public final TextView sheetShare;

  /**
   * Typed as AutofitTextView rather than TextView, so the view with the sheet_title id must be
   * that class or a subclass for bind to succeed.
   */
  @NonNull
  public final AutofitTextView sheetTitle;

  /**
   * Reached only from bind once every view is found; it just stores the references.
   */
  private DialogBottomDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sheetDelete, @NonNull ImageView sheetIconDelete,
      @NonNull ImageView sheetIconInfo, @NonNull ImageView sheetIconRename,
      @NonNull ImageView sheetIconShare, @NonNull TextView sheetInfo,
      @NonNull LinearLayout sheetLayoutDelete, @NonNull LinearLayout sheetLayoutInfo,
      @NonNull LinearLayout sheetLayoutRename, @NonNull LinearLayout sheetLayoutShare,
      @NonNull TextView sheetRename, @NonNull TextView sheetShare,
      @NonNull AutofitTextView sheetTitle) {
    this.rootView = rootView;
    this.sheetDelete = sheetDelete;
    this.sheetIconDelete = sheetIconDelete;
    this.sheetIconInfo = sheetIconInfo;
    this.sheetIconRename = sheetIconRename;
    this.sheetIconShare = sheetIconShare;
    this.sheetInfo = sheetInfo;
    this.sheetLayoutDelete = sheetLayoutDelete;
    this.sheetLayoutInfo = sheetLayoutInfo;
    this.sheetLayoutRename = sheetLayoutRename;
    this.sheetLayoutShare = sheetLayoutShare;
    this.sheetRename = sheetRename;
    this.sheetShare = sheetShare;
    this.sheetTitle = sheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: nothing is attached, and the root's layout_ attributes are
   * dropped since no parent exists to make LayoutParams from them.
   */
  @NonNull
  public static DialogBottomDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout root even when a parent is
    // given; the parent only supplies LayoutParams at this step.
    View root = inflater.inflate(R.layout.dialog_bottom_download, parent, false);
    // When attachToParent is true the caller must pass a non-null parent, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomDownloadBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // The break statements below exit this block early, skipping the return and landing on the
    // throw after it.
    missingId: {
      // Lookups go in field order, so a layout lacking both sheet_delete and sheet_title reports
      // sheet_delete, the first checked.
      id = R.id.sheet_delete;
      TextView sheetDelete = ViewBindings.findChildViewById(rootView, id);
      if (sheetDelete == null) {
        break missingId;
      }

      id = R.id.sheet_icon_delete;
      ImageView sheetIconDelete = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconDelete == null) {
        break missingId;
      }

      id = R.id.sheet_icon_info;
      ImageView sheetIconInfo = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconInfo == null) {
        break missingId;
      }

      id = R.id.sheet_icon_rename;
      ImageView sheetIconRename = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconRename == null) {
        break missingId;
      }

      id = R.id.sheet_icon_share;
      ImageView sheetIconShare = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconShare == null) {
        break missingId;
      }

      id = R.id.sheet_info;
      TextView sheetInfo = ViewBindings.findChildViewById(rootView, id);
      if (sheetInfo == null) {
        break missingId;
      }

      id = R.id.sheet_layout_delete;
      LinearLayout sheetLayoutDelete = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutDelete == null) {
        break missingId;
      }

      id = R.id.sheet_layout_info;
      LinearLayout sheetLayoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutInfo == null) {
        break missingId;
      }

      id = R.id.sheet_layout_rename;
      LinearLayout sheetLayoutRename = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutRename == null) {
        break missingId;
      }

      id = R.id.sheet_layout_share;
      LinearLayout sheetLayoutShare = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutShare == null) {
        break missingId;
      }

      id = R.id.sheet_rename;
      TextView sheetRename = ViewBindings.findChildViewById(rootView, id);
      if (sheetRename == null) {
        break missingId;
      }

      id = R.id.sheet_share;
      TextView sheetShare = ViewBindings.findChildViewById(rootView, id);
      if (sheetShare == null) {
        break missingId;
      }

      id = R.id.sheet_title;
      // The generic result is cast to AutofitTextView on assignment, so a view with this id of
      // some other TextView class throws ClassCastException here before the null check.
      AutofitTextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      // The root cast happens only after all thirteen lookups pass; a root that is not a
      // LinearLayout throws ClassCastException rather than a missing-id error.
      return new DialogBottomDownloadBinding((LinearLayout) rootView, sheetDelete, sheetIconDelete,
          sheetIconInfo, sheetIconRename, sheetIconShare, sheetInfo, sheetLayoutDelete,
          sheetLayoutInfo, sheetLayoutRename, sheetLayoutShare, sheetRename, sheetShare,
          sheetTitle);
    }
    // getResourceName maps the failing id to its package:type/entry name, which the message then
    // carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
