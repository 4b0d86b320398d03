/*
 * Binds a full progress overlay: a cancel TextView, a CircularProgressBar for percentage, a wait
 * ProgressBar, and the RelativeLayout root, which is also exposed as progressLayout. inflate
 * builds the layout and calls bind. bind resolves the three children by id and throws with the
 * name of the first one that is absent.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import jp.wellavio.remotelinkfiles.R;

public final class WidgetWholeProgressViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnCancel;

  /**
   * Same object as rootView; bind takes the root itself for this field rather than looking up a
   * child.
   */
  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final CircularProgressBar progressPercent;

  @NonNull
  public final ProgressBar progressWait;

  private WidgetWholeProgressViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView btnCancel, @NonNull RelativeLayout progressLayout,
      @NonNull CircularProgressBar progressPercent, @NonNull ProgressBar progressWait) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.progressLayout = progressLayout;
    this.progressPercent = progressPercent;
    this.progressWait = progressWait;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetWholeProgressViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetWholeProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; the addView below does the attaching, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_whole_progress_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetWholeProgressViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Each id is set before its lookup so the failing one stays in id; e.g. if btn_cancel exists
      // but progress_percent does not, the exception names progress_percent.
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // Cast from the root between lookups. A root that is not a RelativeLayout throws
      // ClassCastException here rather than the missing-view error, but only after btn_cancel was
      // found.
      RelativeLayout progressLayout = (RelativeLayout) rootView;

      id = R.id.progress_percent;
      CircularProgressBar progressPercent = ViewBindings.findChildViewById(rootView, id);
      if (progressPercent == null) {
        break missingId;
      }

      id = R.id.progress_wait;
      ProgressBar progressWait = ViewBindings.findChildViewById(rootView, id);
      if (progressWait == null) {
        break missingId;
      }

      // The root is cast again for rootView; by this point the earlier cast has already checked
      // its type.
      return new WidgetWholeProgressViewBinding((RelativeLayout) rootView, btnCancel,
          progressLayout, progressPercent, progressWait);
    }
    // getResourceName converts the missing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
