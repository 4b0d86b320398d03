/*
 * Binds the directory listing screen to typed fields for its pinch-aware recycler, fast scroller
 * and handle, pull-to-refresh layout, whole-screen progress view and the empty-state icon and
 * message. inflate creates the tree and bind validates it. Because bind stops at the first missing
 * child, a binding only exists when all eight children are present. getRoot and container return
 * the same FrameLayout.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pluscubed.recyclerfastscroll.RecyclerFastScroller;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.PinchableRecyclerView;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.WholeProgressView;

/**
 * Binding for fragment_directory. container is the root itself; every other field is a required
 * child, so bind throws before construction if one is absent.
 */
public final class FragmentDirectoryBinding implements ViewBinding {
  /**
   * This is the same object as container, so code may use either name.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final TextView emptyMsg;

  /**
   * handle is typed as a plain View, so the lookup accepts a view of any type with this id.
   */
  @NonNull
  public final View handle;

  @NonNull
  public final WholeProgressView progressLayout;

  @NonNull
  public final PinchableRecyclerView recycler;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final RecyclerFastScroller scroller;

  private FragmentDirectoryBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull ImageView emptyIcon, @NonNull LinearLayout emptyLayout, @NonNull TextView emptyMsg,
      @NonNull View handle, @NonNull WholeProgressView progressLayout,
      @NonNull PinchableRecyclerView recycler, @NonNull SwipeRefreshLayout refresh,
      @NonNull RecyclerFastScroller scroller) {
    this.rootView = rootView;
    this.container = container;
    this.emptyIcon = emptyIcon;
    this.emptyLayout = emptyLayout;
    this.emptyMsg = emptyMsg;
    this.handle = handle;
    this.progressLayout = progressLayout;
    this.recycler = recycler;
    this.refresh = refresh;
    this.scroller = scroller;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the tree is returned detached, and the root's layout_ attributes are not
    // resolved into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDirectoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the parent only shapes LayoutParams; attaching is left to
    // the step below.
    View root = inflater.inflate(R.layout.fragment_directory, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDirectoryBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // container comes from a cast, not a lookup, so it cannot trigger the missing-view
      // exception; a root of another type throws ClassCastException.
      FrameLayout container = (FrameLayout) rootView;

      // Lookups follow this order, so if recycler and scroller are both absent, the message names
      // recycler, the earlier one.
      id = R.id.empty_icon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.empty_msg;
      TextView emptyMsg = ViewBindings.findChildViewById(rootView, id);
      if (emptyMsg == null) {
        break missingId;
      }

      id = R.id.handle;
      View handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      // WholeProgressView and PinchableRecyclerView are the app's own widget classes. If a view
      // with the id exists but is a different class, the assignment fails with ClassCastException
      // rather than a missing-view error.
      WholeProgressView progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.recycler;
      PinchableRecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.scroller;
      RecyclerFastScroller scroller = ViewBindings.findChildViewById(rootView, id);
      if (scroller == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as container, which ties those two fields to one
      // view.
      return new FragmentDirectoryBinding((FrameLayout) rootView, container, emptyIcon,
          emptyLayout, emptyMsg, handle, progressLayout, recycler, refresh, scroller);
    }
    // For example, after a break at the refresh step, id holds R.id.refresh and the message ends
    // in id/refresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
