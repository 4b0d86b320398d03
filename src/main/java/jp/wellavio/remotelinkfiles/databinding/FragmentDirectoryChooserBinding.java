/*
 * Binds the directory-chooser layout to typed fields for its RecyclerView, progress spinner and
 * empty-state group. inflate builds the tree and hands the root to bind. bind requires all three
 * children and throws naming the first one missing. The private constructor is reached only from
 * bind.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

/**
 * View binding for fragment_directory_chooser: a list, its progress spinner and the empty message.
 */
public final class FragmentDirectoryChooserBinding implements ViewBinding {
  /**
   * The root is not exposed as a separate named field; getRoot is the only way to reach it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ProgressBar progress;

  private FragmentDirectoryChooserBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout emptyLayout, @NonNull RecyclerView list,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.list = list;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDirectoryChooserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the tree is returned unattached, and the root's layout_ attributes are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDirectoryChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends LayoutParams only. The addView below attaches, and it needs a non-null
    // parent when asked to.
    View root = inflater.inflate(R.layout.fragment_directory_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDirectoryChooserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order is empty_layout, list, progress; the first one absent ends the block.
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

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all lookups have passed, so a wrong root
      // type surfaces last, as ClassCastException.
      return new FragmentDirectoryChooserBinding((FrameLayout) rootView, emptyLayout, list,
          progress);
    }
    // For example, if empty_layout and list are found but progress is not, the message ends in
    // id/progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
