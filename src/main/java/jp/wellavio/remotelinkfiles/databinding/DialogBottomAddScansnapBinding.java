/*
 * Binds the twelve child views of the dialog_bottom_add_scansnap layout to typed fields: an
 * ImageView, a LinearLayout and a TextView for each of four id groups, the three of
 * DialogBottomAddBinding plus one more. Either inflate overload inflates the layout and passes the
 * root to bind, and bind can also be applied to an existing view. bind looks up the ids one at a
 * time in a fixed order and stops at the first that is absent, throwing with that id's name.
 * Otherwise it returns a binding whose final fields are all non-null and fixed to that view tree.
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

public final class DialogBottomAddScansnapBinding implements ViewBinding {
  /**
   * The root is private; callers reach it through getRoot, which returns it as a LinearLayout
   * rather than a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sheetIconNewFolder;

  @NonNull
  public final ImageView sheetIconScansnap;

  @NonNull
  public final ImageView sheetIconUploadFile;

  @NonNull
  public final ImageView sheetIconUploadFolder;

  @NonNull
  public final LinearLayout sheetLayoutNewFolder;

  @NonNull
  public final LinearLayout sheetLayoutScansnap;

  @NonNull
  public final LinearLayout sheetLayoutUploadFile;

  @NonNull
  public final LinearLayout sheetLayoutUploadFolder;

  @NonNull
  public final TextView sheetNewFolder;

  @NonNull
  public final TextView sheetScansnap;

  @NonNull
  public final TextView sheetUploadFile;

  @NonNull
  public final TextView sheetUploadFolder;

  /**
   * Only bind calls this, after each of the twelve views has passed its null check, so the
   * constructor does no checking of its own.
   */
  private DialogBottomAddScansnapBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sheetIconNewFolder, @NonNull ImageView sheetIconScansnap,
      @NonNull ImageView sheetIconUploadFile, @NonNull ImageView sheetIconUploadFolder,
      @NonNull LinearLayout sheetLayoutNewFolder, @NonNull LinearLayout sheetLayoutScansnap,
      @NonNull LinearLayout sheetLayoutUploadFile, @NonNull LinearLayout sheetLayoutUploadFolder,
      @NonNull TextView sheetNewFolder, @NonNull TextView sheetScansnap,
      @NonNull TextView sheetUploadFile, @NonNull TextView sheetUploadFolder) {
    this.rootView = rootView;
    this.sheetIconNewFolder = sheetIconNewFolder;
    this.sheetIconScansnap = sheetIconScansnap;
    this.sheetIconUploadFile = sheetIconUploadFile;
    this.sheetIconUploadFolder = sheetIconUploadFolder;
    this.sheetLayoutNewFolder = sheetLayoutNewFolder;
    this.sheetLayoutScansnap = sheetLayoutScansnap;
    this.sheetLayoutUploadFile = sheetLayoutUploadFile;
    this.sheetLayoutUploadFolder = sheetLayoutUploadFolder;
    this.sheetNewFolder = sheetNewFolder;
    this.sheetScansnap = sheetScansnap;
    this.sheetUploadFile = sheetUploadFile;
    this.sheetUploadFolder = sheetUploadFolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the view is returned unattached and its root layout_
   * attributes are dropped for lack of a parent to build LayoutParams.
   */
  @NonNull
  public static DialogBottomAddScansnapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomAddScansnapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, because attaching through it would make inflate return
    // parent, and bind must receive the inflated root.
    View root = inflater.inflate(R.layout.dialog_bottom_add_scansnap, parent, false);
    // Attaching by hand needs a non-null parent; a null parent with attachToParent true throws a
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomAddScansnapBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Falling out of this block by break is the only way to reach the throw; on success the return
    // inside it ends the method first.
    missingId: {
      id = R.id.sheet_icon_new_folder;
      ImageView sheetIconNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconNewFolder == null) {
        break missingId;
      }

      id = R.id.sheet_icon_scansnap;
      ImageView sheetIconScansnap = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconScansnap == null) {
        break missingId;
      }

      id = R.id.sheet_icon_upload_file;
      ImageView sheetIconUploadFile = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconUploadFile == null) {
        break missingId;
      }

      id = R.id.sheet_icon_upload_folder;
      ImageView sheetIconUploadFolder = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconUploadFolder == null) {
        break missingId;
      }

      // Fifth of twelve lookups: if only this id is absent, the four views above were found but
      // are dropped, and the message names sheet_layout_new_folder.
      id = R.id.sheet_layout_new_folder;
      LinearLayout sheetLayoutNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutNewFolder == null) {
        break missingId;
      }

      id = R.id.sheet_layout_scansnap;
      LinearLayout sheetLayoutScansnap = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutScansnap == null) {
        break missingId;
      }

      id = R.id.sheet_layout_upload_file;
      LinearLayout sheetLayoutUploadFile = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutUploadFile == null) {
        break missingId;
      }

      id = R.id.sheet_layout_upload_folder;
      LinearLayout sheetLayoutUploadFolder = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutUploadFolder == null) {
        break missingId;
      }

      id = R.id.sheet_new_folder;
      TextView sheetNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (sheetNewFolder == null) {
        break missingId;
      }

      id = R.id.sheet_scansnap;
      TextView sheetScansnap = ViewBindings.findChildViewById(rootView, id);
      if (sheetScansnap == null) {
        break missingId;
      }

      id = R.id.sheet_upload_file;
      TextView sheetUploadFile = ViewBindings.findChildViewById(rootView, id);
      if (sheetUploadFile == null) {
        break missingId;
      }

      id = R.id.sheet_upload_folder;
      TextView sheetUploadFolder = ViewBindings.findChildViewById(rootView, id);
      if (sheetUploadFolder == null) {
        break missingId;
      }

      // The unchecked cast comes last, so a root of another type passes every id check and then
      // fails with ClassCastException here.
      return new DialogBottomAddScansnapBinding((LinearLayout) rootView, sheetIconNewFolder,
          sheetIconScansnap, sheetIconUploadFile, sheetIconUploadFolder, sheetLayoutNewFolder,
          sheetLayoutScansnap, sheetLayoutUploadFile, sheetLayoutUploadFolder, sheetNewFolder,
          sheetScansnap, sheetUploadFile, sheetUploadFolder);
    }
    // id still holds the value set just before the failed lookup, which getResourceName turns into
    // a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
