/*
 * Binds the genic folder widget. inflate builds R.layout.widget_genic_folder_view, and bind wraps
 * its RelativeLayout root, also exposed as layout, with the thumb image found by id. A missing
 * thumb ends binding with a NullPointerException that names it.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class WidgetGenicFolderViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same instance as the private root.
   */
  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final ImageView thumb;

  private WidgetGenicFolderViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layout, @NonNull ImageView thumb) {
    this.rootView = rootView;
    this.layout = layout;
    this.thumb = thumb;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetGenicFolderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetGenicFolderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to the parent after inflation so that bind receives it directly. Passing
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.widget_genic_folder_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetGenicFolderViewBinding bind(@NonNull View rootView) {
    int id;
    // Only thumb is searched, so it is the only id a break can leave in id. The root cast before
    // it throws ClassCastException for a root that is not a RelativeLayout.
    missingId: {
      RelativeLayout layout = (RelativeLayout) rootView;

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      return new WidgetGenicFolderViewBinding((RelativeLayout) rootView, layout, thumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
