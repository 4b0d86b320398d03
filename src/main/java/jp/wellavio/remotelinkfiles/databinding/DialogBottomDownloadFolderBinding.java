/*
 * Binds the ten child views of the dialog_bottom_download_folder layout to typed fields: the
 * delete, info and rename groups of ImageView, LinearLayout and TextView, plus a title bound as an
 * AutofitTextView. Its ids match DialogBottomDownloadBinding minus the share group. The inflate
 * overloads inflate the layout and pass its root to bind, which checks each id in field order and
 * throws naming the first one missing. A binding is returned only when all ten are present, and
 * its final fields then point into that one view tree.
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

public final class DialogBottomDownloadFolderBinding implements ViewBinding {
  /**
   * Private root view, exposed through getRoot as a LinearLayout.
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
  public final TextView sheetInfo;

  @NonNull
  public final LinearLayout sheetLayoutDelete;

  @NonNull
  public final LinearLayout sheetLayoutInfo;

  @NonNull
  public final LinearLayout sheetLayoutRename;

  @NonNull
  public final TextView sheetRename;

  /**
   * Needs an AutofitTextView, or a subclass of it, under the sheet_title id for bind to succeed.
   */
  @NonNull
  public final AutofitTextView sheetTitle;

  /**
   * Private so that instances come only from bind, which has already null-checked every argument.
   */
  private DialogBottomDownloadFolderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sheetDelete, @NonNull ImageView sheetIconDelete,
      @NonNull ImageView sheetIconInfo, @NonNull ImageView sheetIconRename,
      @NonNull TextView sheetInfo, @NonNull LinearLayout sheetLayoutDelete,
      @NonNull LinearLayout sheetLayoutInfo, @NonNull LinearLayout sheetLayoutRename,
      @NonNull TextView sheetRename, @NonNull AutofitTextView sheetTitle) {
    this.rootView = rootView;
    this.sheetDelete = sheetDelete;
    this.sheetIconDelete = sheetIconDelete;
    this.sheetIconInfo = sheetIconInfo;
    this.sheetIconRename = sheetIconRename;
    this.sheetInfo = sheetInfo;
    this.sheetLayoutDelete = sheetLayoutDelete;
    this.sheetLayoutInfo = sheetLayoutInfo;
    this.sheetLayoutRename = sheetLayoutRename;
    this.sheetRename = sheetRename;
    this.sheetTitle = sheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the result is detached and the root's layout_ attributes go
   * unused.
   */
  @NonNull
  public static DialogBottomDownloadFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomDownloadFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root, which bind needs, rather than
    // parent.
    View root = inflater.inflate(R.layout.dialog_bottom_download_folder, parent, false);
    // With attachToParent true, parent must not be null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomDownloadFolderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Breaking out of this block skips the return and reaches the throw; id is set before the
    // first break, so the compiler accepts reading it there.
    missingId: {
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

      id = R.id.sheet_rename;
      TextView sheetRename = ViewBindings.findChildViewById(rootView, id);
      if (sheetRename == null) {
        break missingId;
      }

      // Last of ten lookups; the cast to AutofitTextView on assignment throws ClassCastException
      // for a view of another class, and a missing view is reported only when the nine above were
      // found.
      id = R.id.sheet_title;
      AutofitTextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      // The cast of rootView runs only after every lookup passes, so a non-LinearLayout root fails
      // here with ClassCastException.
      return new DialogBottomDownloadFolderBinding((LinearLayout) rootView, sheetDelete,
          sheetIconDelete, sheetIconInfo, sheetIconRename, sheetInfo, sheetLayoutDelete,
          sheetLayoutInfo, sheetLayoutRename, sheetRename, sheetTitle);
    }
    // id holds the id whose lookup failed; getResourceName turns it into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
