/*
 * Binds the home tab item, whose LinearLayout root is also exposed as bottomBarLayout. inflate
 * builds R.layout.view_tab_home, and bind adds the home_icon image and home_text label found by
 * id. A missing child id ends binding with a NullPointerException that names it.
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

public final class ViewTabHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the private root, so any change made through this field also affects the view
   * that getRoot returns.
   */
  @NonNull
  public final LinearLayout bottomBarLayout;

  @NonNull
  public final ImageView homeIcon;

  @NonNull
  public final TextView homeText;

  private ViewTabHomeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBarLayout, @NonNull ImageView homeIcon,
      @NonNull TextView homeText) {
    this.rootView = rootView;
    this.bottomBarLayout = bottomBarLayout;
    this.homeIcon = homeIcon;
    this.homeText = homeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTabHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTabHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation so that bind always gets the inflated root. Passing
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_tab_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTabHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root itself serves as the bottom bar, so it is cast rather than looked up. A root that
      // is not a LinearLayout throws ClassCastException before any child is searched.
      LinearLayout bottomBarLayout = (LinearLayout) rootView;

      id = R.id.home_icon;
      ImageView homeIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeIcon == null) {
        break missingId;
      }

      id = R.id.home_text;
      TextView homeText = ViewBindings.findChildViewById(rootView, id);
      if (homeText == null) {
        break missingId;
      }

      return new ViewTabHomeBinding((LinearLayout) rootView, bottomBarLayout, homeIcon, homeText);
    }
    // Reached only through a break, after id has been set to home_icon or home_text, so
    // getResourceName always has a real id to name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
