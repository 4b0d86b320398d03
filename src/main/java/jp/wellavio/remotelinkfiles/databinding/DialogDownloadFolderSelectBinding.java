/*
 * Binds the dialog_download_folder_select layout. inflate reads that resource, and bind finds a
 * cancel TextView, a RadioGroup, three RadioButtons and a title TextView under a LinearLayout
 * root. These six references are the binding's only state, set once, and bind throws if any id is
 * missing.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class DialogDownloadFolderSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  /**
   * The binding only looks this up, so the caller manages which button is checked and any
   * listener.
   */
  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioInnerStorage;

  @NonNull
  public final RadioButton radioOther;

  @NonNull
  public final RadioButton radioSD;

  @NonNull
  public final TextView title;

  private DialogDownloadFolderSelectBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancel, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton radioInnerStorage, @NonNull RadioButton radioOther,
      @NonNull RadioButton radioSD, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.radioGroup = radioGroup;
    this.radioInnerStorage = radioInnerStorage;
    this.radioOther = radioOther;
    this.radioSD = radioSD;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadFolderSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; use the three-argument form when a container
    // should supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadFolderSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the inflated view. The manual addView
    // below attaches it when asked, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_download_folder_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadFolderSelectBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out with its id.
    int id;
    // Each radio button is looked up on its own under the root, and bind does not check that they
    // sit inside radioGroup. If radioOther and radioSD are both absent, radioOther comes first and
    // is reported.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioInnerStorage;
      RadioButton radioInnerStorage = ViewBindings.findChildViewById(rootView, id);
      if (radioInnerStorage == null) {
        break missingId;
      }

      id = R.id.radioOther;
      RadioButton radioOther = ViewBindings.findChildViewById(rootView, id);
      if (radioOther == null) {
        break missingId;
      }

      id = R.id.radioSD;
      RadioButton radioSD = ViewBindings.findChildViewById(rootView, id);
      if (radioSD == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only here, so a non-LinearLayout root fails with ClassCastException after
      // all six lookups pass.
      return new DialogDownloadFolderSelectBinding((LinearLayout) rootView, btnCancel, radioGroup,
          radioInnerStorage, radioOther, radioSD, title);
    }
    // The message ends in the missing entry's name, such as id/radioSD, taken from id as the
    // failed check left it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
