/*
 * Binds the dialog_bottom_login_list_menu layout to typed fields. inflate builds the view tree and
 * hands its root to bind, which looks up nineteen child views by id and passes them to the private
 * constructor. Six actions (delete, edit, logout, notification, remoteui, share) each have an
 * ImageView icon, a TextView label and a LinearLayout row, and one more TextView, sheetTitle,
 * stands alone. Instances exist only through bind, so every field holds a found view; a missing id
 * makes bind throw a NullPointerException instead.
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

public final class DialogBottomLoginListMenuBinding implements ViewBinding {
  /**
   * The root that bind cast to LinearLayout; getRoot returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Labels for delete and edit; their ids sort before the icons and rows, which is why they come
   * first here and in bind.
   */
  @NonNull
  public final TextView sheetDelete;

  @NonNull
  public final TextView sheetEdit;

  /**
   * Icons, one per action, each matching the row and label of the same suffix, for example
   * sheetIconLogout with sheetLayoutLogout and sheetLogout.
   */
  @NonNull
  public final ImageView sheetIconDelete;

  @NonNull
  public final ImageView sheetIconEdit;

  @NonNull
  public final ImageView sheetIconLogout;

  @NonNull
  public final ImageView sheetIconNotification;

  @NonNull
  public final ImageView sheetIconRemoteui;

  @NonNull
  public final ImageView sheetIconShare;

  /**
   * Row containers, one per action.
   */
  @NonNull
  public final LinearLayout sheetLayoutDelete;

  @NonNull
  public final LinearLayout sheetLayoutEdit;

  @NonNull
  public final LinearLayout sheetLayoutLogout;

  @NonNull
  public final LinearLayout sheetLayoutNotification;

  @NonNull
  public final LinearLayout sheetLayoutRemoteui;

  @NonNull
  public final LinearLayout sheetLayoutShare;

  /**
   * Remaining action labels, in alphabetical id order.
   */
  @NonNull
  public final TextView sheetLogout;

  @NonNull
  public final TextView sheetNotification;

  @NonNull
  public final TextView sheetRemoteui;

  @NonNull
  public final TextView sheetShare;

  /**
   * The only field with no matching icon or row.
   */
  @NonNull
  public final TextView sheetTitle;

  /**
   * Private, so bind is the only caller, and it calls it only after every view passed its null
   * check. Parameters follow the alphabetical order of the id names, which matches the lookup
   * order in bind.
   */
  private DialogBottomLoginListMenuBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sheetDelete, @NonNull TextView sheetEdit, @NonNull ImageView sheetIconDelete,
      @NonNull ImageView sheetIconEdit, @NonNull ImageView sheetIconLogout,
      @NonNull ImageView sheetIconNotification, @NonNull ImageView sheetIconRemoteui,
      @NonNull ImageView sheetIconShare, @NonNull LinearLayout sheetLayoutDelete,
      @NonNull LinearLayout sheetLayoutEdit, @NonNull LinearLayout sheetLayoutLogout,
      @NonNull LinearLayout sheetLayoutNotification, @NonNull LinearLayout sheetLayoutRemoteui,
      @NonNull LinearLayout sheetLayoutShare, @NonNull TextView sheetLogout,
      @NonNull TextView sheetNotification, @NonNull TextView sheetRemoteui,
      @NonNull TextView sheetShare, @NonNull TextView sheetTitle) {
    this.rootView = rootView;
    this.sheetDelete = sheetDelete;
    this.sheetEdit = sheetEdit;
    this.sheetIconDelete = sheetIconDelete;
    this.sheetIconEdit = sheetIconEdit;
    this.sheetIconLogout = sheetIconLogout;
    this.sheetIconNotification = sheetIconNotification;
    this.sheetIconRemoteui = sheetIconRemoteui;
    this.sheetIconShare = sheetIconShare;
    this.sheetLayoutDelete = sheetLayoutDelete;
    this.sheetLayoutEdit = sheetLayoutEdit;
    this.sheetLayoutLogout = sheetLayoutLogout;
    this.sheetLayoutNotification = sheetLayoutNotification;
    this.sheetLayoutRemoteui = sheetLayoutRemoteui;
    this.sheetLayoutShare = sheetLayoutShare;
    this.sheetLogout = sheetLogout;
    this.sheetNotification = sheetNotification;
    this.sheetRemoteui = sheetRemoteui;
    this.sheetShare = sheetShare;
    this.sheetTitle = sheetTitle;
  }

  /**
   * Narrowed to LinearLayout, so callers can use the root as one without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout parameters are not resolved against a container and
   * it is not attached.
   */
  @NonNull
  public static DialogBottomLoginListMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since parent.addView would otherwise throw a
   * NullPointerException.
   */
  @NonNull
  public static DialogBottomLoginListMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout's root rather than the parent; attaching is done by
    // hand afterwards.
    View root = inflater.inflate(R.layout.dialog_bottom_login_list_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child fails after the root has already been added
    // to the parent.
    return bind(root);
  }

  /**
   * Checks all nineteen ids in fixed order and stops at the first that findChildViewById returns
   * null for; later ids are not checked, so only one missing view is ever reported. A root that is
   * not a LinearLayout passes every lookup and then throws ClassCastException at the cast.
   */
  @NonNull
  public static DialogBottomLoginListMenuBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    // break missingId jumps over the return to the throw; the block's last statement returns, so
    // the throw is reached only through a break.
    missingId: {
      id = R.id.sheet_delete;
      TextView sheetDelete = ViewBindings.findChildViewById(rootView, id);
      if (sheetDelete == null) {
        break missingId;
      }

      id = R.id.sheet_edit;
      TextView sheetEdit = ViewBindings.findChildViewById(rootView, id);
      if (sheetEdit == null) {
        break missingId;
      }

      id = R.id.sheet_icon_delete;
      ImageView sheetIconDelete = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconDelete == null) {
        break missingId;
      }

      id = R.id.sheet_icon_edit;
      ImageView sheetIconEdit = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconEdit == null) {
        break missingId;
      }

      id = R.id.sheet_icon_logout;
      ImageView sheetIconLogout = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconLogout == null) {
        break missingId;
      }

      id = R.id.sheet_icon_notification;
      ImageView sheetIconNotification = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconNotification == null) {
        break missingId;
      }

      id = R.id.sheet_icon_remoteui;
      ImageView sheetIconRemoteui = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconRemoteui == null) {
        break missingId;
      }

      id = R.id.sheet_icon_share;
      ImageView sheetIconShare = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconShare == null) {
        break missingId;
      }

      id = R.id.sheet_layout_delete;
      LinearLayout sheetLayoutDelete = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutDelete == null) {
        break missingId;
      }

      id = R.id.sheet_layout_edit;
      LinearLayout sheetLayoutEdit = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutEdit == null) {
        break missingId;
      }

      id = R.id.sheet_layout_logout;
      LinearLayout sheetLayoutLogout = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutLogout == null) {
        break missingId;
      }

      id = R.id.sheet_layout_notification;
      LinearLayout sheetLayoutNotification = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutNotification == null) {
        break missingId;
      }

      id = R.id.sheet_layout_remoteui;
      LinearLayout sheetLayoutRemoteui = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutRemoteui == null) {
        break missingId;
      }

      id = R.id.sheet_layout_share;
      LinearLayout sheetLayoutShare = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutShare == null) {
        break missingId;
      }

      id = R.id.sheet_logout;
      TextView sheetLogout = ViewBindings.findChildViewById(rootView, id);
      if (sheetLogout == null) {
        break missingId;
      }

      id = R.id.sheet_notification;
      TextView sheetNotification = ViewBindings.findChildViewById(rootView, id);
      if (sheetNotification == null) {
        break missingId;
      }

      id = R.id.sheet_remoteui;
      TextView sheetRemoteui = ViewBindings.findChildViewById(rootView, id);
      if (sheetRemoteui == null) {
        break missingId;
      }

      id = R.id.sheet_share;
      TextView sheetShare = ViewBindings.findChildViewById(rootView, id);
      if (sheetShare == null) {
        break missingId;
      }

      id = R.id.sheet_title;
      TextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found a view.
      return new DialogBottomLoginListMenuBinding((LinearLayout) rootView, sheetDelete, sheetEdit,
          sheetIconDelete, sheetIconEdit, sheetIconLogout, sheetIconNotification, sheetIconRemoteui,
          sheetIconShare, sheetLayoutDelete, sheetLayoutEdit, sheetLayoutLogout,
          sheetLayoutNotification, sheetLayoutRemoteui, sheetLayoutShare, sheetLogout,
          sheetNotification, sheetRemoteui, sheetShare, sheetTitle);
    }
    // getResourceName yields "package:type/name". For example, a missing title is reported as
    // "jp.wellavio.remotelinkfiles:id/sheet_title".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown although nothing was dereferenced; its message carries the
    // missing id's resource name for logs and catch handlers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
