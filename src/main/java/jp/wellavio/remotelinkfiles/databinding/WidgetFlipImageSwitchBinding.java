/*
 * Binds the flip image switch widget. inflate builds R.layout.widget_flip_image_switch, and bind
 * pairs the checked and unchecked images with the FrameLayout root, which is also exposed as
 * layout. A missing image id stops binding with a NullPointerException that names it.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class WidgetFlipImageSwitchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView checked;

  /**
   * Same object as the private root returned by getRoot.
   */
  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final ImageView unchecked;

  private WidgetFlipImageSwitchBinding(@NonNull FrameLayout rootView, @NonNull ImageView checked,
      @NonNull FrameLayout layout, @NonNull ImageView unchecked) {
    this.rootView = rootView;
    this.checked = checked;
    this.layout = layout;
    this.unchecked = unchecked;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFlipImageSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetFlipImageSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is separate from inflation so that bind gets the inflated root. Passing
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_flip_image_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetFlipImageSwitchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.checked;
      ImageView checked = ViewBindings.findChildViewById(rootView, id);
      if (checked == null) {
        break missingId;
      }

      // The cast comes after the checked lookup, so when checked is missing, the
      // NullPointerException is thrown first. Once checked is found, a root that is not a
      // FrameLayout throws ClassCastException before unchecked is searched.
      FrameLayout layout = (FrameLayout) rootView;

      id = R.id.unchecked;
      ImageView unchecked = ViewBindings.findChildViewById(rootView, id);
      if (unchecked == null) {
        break missingId;
      }

      return new WidgetFlipImageSwitchBinding((FrameLayout) rootView, checked, layout, unchecked);
    }
    // id here is either checked or unchecked, depending on which lookup broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
