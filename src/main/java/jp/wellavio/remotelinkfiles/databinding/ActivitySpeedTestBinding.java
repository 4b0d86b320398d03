/*
 * Binds the speed-test layout, whose root is a ScrollView, to typed fields for two text inputs,
 * the start button, the upload and download readouts and the result list. Callers either inflate a
 * new tree or bind an existing root. bind checks each required child and throws naming the first
 * missing one; the private constructor only stores what bind found.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

/**
 * View binding for activity_speed_test: size and name fields, the start button, the live speeds and the results.
 */
public final class ActivitySpeedTestBinding implements ViewBinding {
  /**
   * scrollView1 refers to this same view, so there are two handles to the root.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView downloadSpeedText;

  @NonNull
  public final EditText editName;

  @NonNull
  public final EditText editText;

  @NonNull
  public final Button measureBtn;

  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final ListView speedList;

  @NonNull
  public final TextView uploadSpeedText;

  private ActivitySpeedTestBinding(@NonNull ScrollView rootView, @NonNull TextView downloadSpeedText,
      @NonNull EditText editName, @NonNull EditText editText, @NonNull Button measureBtn,
      @NonNull ScrollView scrollView1, @NonNull ListView speedList,
      @NonNull TextView uploadSpeedText) {
    this.rootView = rootView;
    this.downloadSpeedText = downloadSpeedText;
    this.editName = editName;
    this.editText = editText;
    this.measureBtn = measureBtn;
    this.scrollView1 = scrollView1;
    this.speedList = speedList;
    this.uploadSpeedText = uploadSpeedText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpeedTestBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attach: the tree is returned detached, and the root's layout_
    // attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpeedTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that attaching happens only in the explicit addView below.
    // That call needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_speed_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpeedTestBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order, and only the first absent view is reported even if later ones
      // are also missing.
      id = R.id.download_speed_text;
      TextView downloadSpeedText = ViewBindings.findChildViewById(rootView, id);
      if (downloadSpeedText == null) {
        break missingId;
      }

      id = R.id.edit_name;
      EditText editName = ViewBindings.findChildViewById(rootView, id);
      if (editName == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.measure_btn;
      Button measureBtn = ViewBindings.findChildViewById(rootView, id);
      if (measureBtn == null) {
        break missingId;
      }

      // scrollView1 is the root cast to ScrollView, not a lookup, so a root of another type throws
      // ClassCastException at this step.
      ScrollView scrollView1 = (ScrollView) rootView;

      id = R.id.speed_list;
      ListView speedList = ViewBindings.findChildViewById(rootView, id);
      if (speedList == null) {
        break missingId;
      }

      id = R.id.upload_speed_text;
      TextView uploadSpeedText = ViewBindings.findChildViewById(rootView, id);
      if (uploadSpeedText == null) {
        break missingId;
      }

      // rootView and scrollView1 are the same view, passed twice to fill both fields.
      return new ActivitySpeedTestBinding((ScrollView) rootView, downloadSpeedText, editName,
          editText, measureBtn, scrollView1, speedList, uploadSpeedText);
    }
    // For example, if only upload_speed_text is absent, the five steps before it succeed and the
    // message ends in id/upload_speed_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
