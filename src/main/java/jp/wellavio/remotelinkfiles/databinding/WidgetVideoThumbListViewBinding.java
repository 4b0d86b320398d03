/*
 * Binds a video thumbnail strip: a placeholder image, a first thumbnail image and the LinearLayout
 * that holds the thumbnail list, all under a RelativeLayout root. inflate builds the layout and
 * calls bind. bind requires all three children and throws with the name of the first one that is
 * absent.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class WidgetVideoThumbListViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final ImageView placeholder;

  @NonNull
  public final ImageView thumb1;

  @NonNull
  public final LinearLayout thumbList;

  private WidgetVideoThumbListViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layout, @NonNull ImageView placeholder, @NonNull ImageView thumb1,
      @NonNull LinearLayout thumbList) {
    this.rootView = rootView;
    this.layout = layout;
    this.placeholder = placeholder;
    this.thumb1 = thumb1;
    this.thumbList = thumbList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetVideoThumbListViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetVideoThumbListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done by the addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_video_thumb_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetVideoThumbListViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException before any id is checked. The root cannot come from the id lookup,
      // which searches only its descendants.
      RelativeLayout layout = (RelativeLayout) rootView;

      // Lookup order placeholder, thumb1, thumb_list decides which id is named when several are
      // missing: with both thumb1 and thumb_list absent, thumb1 is reported.
      id = R.id.placeholder;
      ImageView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.thumb1;
      ImageView thumb1 = ViewBindings.findChildViewById(rootView, id);
      if (thumb1 == null) {
        break missingId;
      }

      id = R.id.thumb_list;
      LinearLayout thumbList = ViewBindings.findChildViewById(rootView, id);
      if (thumbList == null) {
        break missingId;
      }

      return new WidgetVideoThumbListViewBinding((RelativeLayout) rootView, layout, placeholder,
          thumb1, thumbList);
    }
    // getResourceName turns the id left by the failed lookup into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
