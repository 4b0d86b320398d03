/*
 * View-binding holder for the activity_download_explorer layout, whose root is a LinearLayout.
 * inflate creates the tree unattached, adds it to the parent only on request, and passes it to
 * bind. bind finds each required child by id and throws NullPointerException naming the first id
 * that is missing, so the public fields are set only when every lookup succeeds.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.wellavio.remotelinkfiles.R;

/**
 * ActivityDownloadExplorerBindingクラス
 */
public final class ActivityDownloadExplorerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FloatingActionButton fabAdd;

  /**
   * Same object as the root; bind assigns it from the root view without a lookup.
   */
  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityDownloadExplorerBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout container, @NonNull FloatingActionButton fabAdd,
      @NonNull LinearLayout layout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.fabAdd = fabAdd;
    this.layout = layout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_download_explorer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadExplorerBinding bind(@NonNull View rootView) {
    int id;
    // Checks container, then fab_add, then toolbar. The first null result breaks out with id
    // naming that view, and the resource name of that id becomes the exception message.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      // Casting the root to LinearLayout supplies layout; a root of another type would raise
      // ClassCastException here rather than the missing-id exception.
      final LinearLayout root = (LinearLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityDownloadExplorerBinding((LinearLayout) rootView, container, fabAdd, root,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
