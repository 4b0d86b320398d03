/*
 * Wraps the filter bottom bar layout: a LinearLayout root with one ImageButton and one EditText
 * child. inflate turns the layout resource into a view tree and hands the root to bind. bind finds
 * both children by id and constructs the binding only when both exist; otherwise it throws an
 * exception naming the missing id.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class ViewFilterBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomBarLayout;

  @NonNull
  public final ImageButton btnFilter;

  @NonNull
  public final EditText etFilter;

  private ViewFilterBottomBarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBarLayout, @NonNull ImageButton btnFilter,
      @NonNull EditText etFilter) {
    this.rootView = rootView;
    this.bottomBarLayout = bottomBarLayout;
    this.btnFilter = btnFilter;
    this.etFilter = etFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFilterBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFilterBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_filter_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFilterBottomBarBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missing: {
      LinearLayout bottomBarLayout = (LinearLayout) rootView;
      ImageButton btnFilter;

      id = R.id.btn_filter;
      btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missing;
      }

      EditText etFilter;

      id = R.id.et_filter;
      // findChildViewById is generic, so if the view under et_filter is not an EditText this
      // assignment throws ClassCastException instead of the missing-view error.
      etFilter = ViewBindings.findChildViewById(rootView, id);
      if (etFilter == null) {
        break missing;
      }

      return new ViewFilterBottomBarBinding((LinearLayout) rootView, bottomBarLayout, btnFilter,
          etFilter);
    }
    // Lookups run btn_filter then et_filter, so id names btn_filter when the button is absent,
    // even if the text field is absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
