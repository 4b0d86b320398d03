/*
 * Binds the nine child views of the dialog_bottom_add layout to typed public fields: an ImageView,
 * a LinearLayout and a TextView for each of the new-folder, upload-file and upload-folder ids.
 * Either inflate overload inflates the layout and passes the resulting root to bind, and bind can
 * also be called on a view the caller already holds. bind returns a binding only once every lookup
 * has found its view, and throws otherwise, so a returned binding has no null field. Every field
 * is final and set once, so an instance stays tied to the one view tree it was built from.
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

public final class DialogBottomAddBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and returned by getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sheetIconNewFolder;

  @NonNull
  public final ImageView sheetIconUploadFile;

  @NonNull
  public final ImageView sheetIconUploadFolder;

  @NonNull
  public final LinearLayout sheetLayoutNewFolder;

  @NonNull
  public final LinearLayout sheetLayoutUploadFile;

  @NonNull
  public final LinearLayout sheetLayoutUploadFolder;

  @NonNull
  public final TextView sheetNewFolder;

  @NonNull
  public final TextView sheetUploadFile;

  @NonNull
  public final TextView sheetUploadFolder;

  /**
   * Private, so bind is the only way to build an instance; it just stores views that bind has
   * already checked for null.
   */
  private DialogBottomAddBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sheetIconNewFolder, @NonNull ImageView sheetIconUploadFile,
      @NonNull ImageView sheetIconUploadFolder, @NonNull LinearLayout sheetLayoutNewFolder,
      @NonNull LinearLayout sheetLayoutUploadFile, @NonNull LinearLayout sheetLayoutUploadFolder,
      @NonNull TextView sheetNewFolder, @NonNull TextView sheetUploadFile,
      @NonNull TextView sheetUploadFolder) {
    this.rootView = rootView;
    this.sheetIconNewFolder = sheetIconNewFolder;
    this.sheetIconUploadFile = sheetIconUploadFile;
    this.sheetIconUploadFolder = sheetIconUploadFolder;
    this.sheetLayoutNewFolder = sheetLayoutNewFolder;
    this.sheetLayoutUploadFile = sheetLayoutUploadFile;
    this.sheetLayoutUploadFolder = sheetLayoutUploadFolder;
    this.sheetNewFolder = sheetNewFolder;
    this.sheetUploadFile = sheetUploadFile;
    this.sheetUploadFolder = sheetUploadFolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to build LayoutParams from, so the root's
   * layout_ attributes are dropped and the view comes back detached.
   */
  @NonNull
  public static DialogBottomAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because a true value makes inflate return the
    // parent and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.dialog_bottom_add, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomAddBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break jumps past the return to the throw below; id is assigned before the first possible
    // break, so it is definitely set when read there.
    missingId: {
      id = R.id.sheet_icon_new_folder;
      ImageView sheetIconNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconNewFolder == null) {
        break missingId;
      }

      // Lookups stop at the first miss: if sheet_icon_upload_file and sheet_new_folder were both
      // absent, the break here leaves id at sheet_icon_upload_file, and only that one is reported.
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

      id = R.id.sheet_layout_new_folder;
      LinearLayout sheetLayoutNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutNewFolder == null) {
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

      // The cast runs only after all nine lookups succeed, so a root that is not a LinearLayout
      // fails here with ClassCastException instead of a missing-id message.
      return new DialogBottomAddBinding((LinearLayout) rootView, sheetIconNewFolder,
          sheetIconUploadFile, sheetIconUploadFolder, sheetLayoutNewFolder, sheetLayoutUploadFile,
          sheetLayoutUploadFolder, sheetNewFolder, sheetUploadFile, sheetUploadFolder);
    }
    // getResourceName yields the package:type/entry form, so the message names the exact missing
    // id; the label and this local share the name missingId without clashing, since Java keeps
    // labels in their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
