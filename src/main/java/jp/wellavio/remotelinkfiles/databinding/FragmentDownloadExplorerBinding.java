/*
 * Binds the download explorer layout to typed fields for its RecyclerView and its empty-state
 * group. inflate builds the tree and hands the root to bind. bind requires both children, throwing
 * on the first missing one; otherwise it returns a binding whose root is the layout's FrameLayout.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

/**
 * View binding for fragment_download_explorer: the local file list and the empty-folder message.
 */
public final class FragmentDownloadExplorerBinding implements ViewBinding {
  /**
   * This is reachable only through getRoot; it has no public field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final RecyclerView list;

  private FragmentDownloadExplorerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout emptyLayout, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.list = list;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent returns a detached tree, and the root's layout_ attributes are not turned into
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDownloadExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the optional addView below does the attaching; a true flag
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_download_explorer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDownloadExplorerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // empty_layout is checked before list, so if both are absent the message names empty_layout.
      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new FragmentDownloadExplorerBinding((FrameLayout) rootView, emptyLayout, list);
    }
    // getResourceName turns the id that broke the block into a readable name such as one ending in
    // id/list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
