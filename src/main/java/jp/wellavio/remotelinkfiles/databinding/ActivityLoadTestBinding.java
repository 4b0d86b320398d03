/*
 * Gives typed access to the load-test screen's five required views. inflate builds the tree, and
 * bind looks up each id beneath the root in the order current_path, fab, progress, recycler,
 * toolbar. bind constructs the binding only when all five are found; otherwise it throws, naming
 * the first one missing.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.wellavio.remotelinkfiles.R;

/**
 * View binding for activity_load_test: the crawled paths, the path being listed and the start button.
 */
public final class ActivityLoadTestBinding implements ViewBinding {
  /**
   * The CoordinatorLayout root, reached only through getRoot because no public field holds it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView currentPath;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Toolbar toolbar;

  private ActivityLoadTestBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView currentPath,
      @NonNull FloatingActionButton fab, @NonNull ProgressBar progress,
      @NonNull RecyclerView recycler, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.currentPath = currentPath;
    this.fab = fab;
    this.progress = progress;
    this.recycler = recycler;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoadTestBinding inflate(@NonNull LayoutInflater inflater) {
    // A shortcut with no parent: the root is neither attached nor given a container's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoadTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params; attaching happens next, through addView,
    // and only when asked.
    View root = inflater.inflate(R.layout.activity_load_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoadTestBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: a break skips the return, so the code after the block runs only for a
    // missing view.
    missingId: {
      id = R.id.current_path;
      TextView currentPath = ViewBindings.findChildViewById(rootView, id);
      if (currentPath == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout. A layout with another root type throws
      // ClassCastException here, after all the children were found.
      return new ActivityLoadTestBinding((CoordinatorLayout) rootView, currentPath, fab, progress,
          recycler, toolbar);
    }
    // When progress is missing, for example, the message ends in the full resource name, such as
    // jp.wellavio.remotelinkfiles:id/progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
