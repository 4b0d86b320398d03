/*
 * Gives typed access to an inflated bottom bar: a LinearLayout root and three ImageButton
 * children. They are resolved once, so callers reach them through fields instead of repeated view
 * lookups. inflate builds the view tree from the layout resource and passes its root to bind,
 * which either returns a fully populated instance or throws. Every field is final and non-null
 * after construction, and bottomBarLayout is the same object as the root.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class ViewExplorerBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Points at the root LinearLayout itself, not at a child, so it always equals getRoot().
   */
  @NonNull
  public final LinearLayout bottomBarLayout;

  @NonNull
  public final ImageButton btnAdd;

  @NonNull
  public final ImageButton btnCheckMode;

  @NonNull
  public final ImageButton btnRefresh;

  private ViewExplorerBottomBarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBarLayout, @NonNull ImageButton btnAdd,
      @NonNull ImageButton btnCheckMode, @NonNull ImageButton btnRefresh) {
    this.rootView = rootView;
    this.bottomBarLayout = bottomBarLayout;
    this.btnAdd = btnAdd;
    this.btnCheckMode = btnCheckMode;
    this.btnRefresh = btnRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewExplorerBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewExplorerBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters, and the inflater never attaches here;
    // attaching afterwards with addView means parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.view_explorer_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewExplorerBottomBarBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missing: {
      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException before any child is searched.
      LinearLayout bottomBarLayout = (LinearLayout) rootView;
      ImageButton btnAdd;

      id = R.id.btn_add;
      btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missing;
      }

      ImageButton btnCheckMode;

      id = R.id.btn_check_mode;
      btnCheckMode = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckMode == null) {
        break missing;
      }

      ImageButton btnRefresh;

      id = R.id.btn_refresh;
      btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missing;
      }

      return new ViewExplorerBottomBarBinding((LinearLayout) rootView, bottomBarLayout, btnAdd,
          btnCheckMode, btnRefresh);
    }
    // id still holds the last id tried, so the message names the first missing view; with btn_add
    // found and btn_check_mode absent, it names btn_check_mode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
