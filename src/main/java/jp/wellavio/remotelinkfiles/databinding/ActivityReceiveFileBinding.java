/*
 * Holds typed references to the receive-file screen's controls: back, refresh, new-folder, cancel
 * and OK, plus the current-directory and title texts and the container that hosts the listing.
 * inflate builds the tree and passes the root to bind. bind looks up each required child in a
 * fixed order and throws on the first absent one. Only bind calls the private constructor.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

/**
 * View binding for activity_receive_file: the upload-target chooser with its header and button bars.
 */
public final class ActivityReceiveFileBinding implements ViewBinding {
  /**
   * The layout field refers to this same view, so getRoot() and layout return one object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  /**
   * btnCancel and btnOk are typed as TextView rather than Button, so only TextView methods are
   * reachable through them.
   */
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final ImageButton btnNewFolder;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final ImageButton btnRefresh;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView currentDir;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView title;

  private ActivityReceiveFileBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnCancel, @NonNull ImageButton btnNewFolder, @NonNull TextView btnOk,
      @NonNull ImageButton btnRefresh, @NonNull FrameLayout container, @NonNull TextView currentDir,
      @NonNull LinearLayout layout, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnNewFolder = btnNewFolder;
    this.btnOk = btnOk;
    this.btnRefresh = btnRefresh;
    this.container = container;
    this.currentDir = currentDir;
    this.layout = layout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReceiveFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is returned unattached, and its layout_ attributes get no
    // parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReceiveFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams only. Attaching is left to the addView below, so one bind
    // call serves both cases.
    View root = inflater.inflate(R.layout.activity_receive_file, parent, false);
    // When attachToParent is true, parent must be non-null; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReceiveFileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order decides which id is reported when several views are missing; btn_back is
      // checked first.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_new_folder;
      ImageButton btnNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnNewFolder == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      ImageButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.current_dir;
      TextView currentDir = ViewBindings.findChildViewById(rootView, id);
      if (currentDir == null) {
        break missingId;
      }

      // This cast comes after seven lookups. A root of the wrong type is therefore only caught
      // once those views have been found, and it surfaces as ClassCastException, not as the
      // missing-view error.
      LinearLayout layout = (LinearLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView is passed once as the root and once, already cast, as layout, which is why the
      // two fields are the same view.
      return new ActivityReceiveFileBinding((LinearLayout) rootView, btnBack, btnCancel,
          btnNewFolder, btnOk, btnRefresh, container, currentDir, layout, title);
    }
    // For example, if every view up to current_dir is found and title is absent, id still holds
    // R.id.title and the message ends in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
