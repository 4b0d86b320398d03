/*
 * Binds the picture viewer's layout. bind looks up background, bottom_bar, pager, progress_layout
 * and toolbar beneath the root, and takes layout from the root itself. It constructs the binding
 * only when all five lookups succeed; the first missing view ends the search with an exception
 * naming it.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.PictureBottomBar;

/**
 * View binding for activity_picture. The root carries the id layout and is also the layout field.
 */
public final class ActivityPictureBinding implements ViewBinding {
  /**
   * The same object as layout; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as a plain View, so a view of any type with this id passes the lookup.
   */
  @NonNull
  public final View background;

  @NonNull
  public final PictureBottomBar bottomBar;

  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPictureBinding(@NonNull FrameLayout rootView, @NonNull View background,
      @NonNull PictureBottomBar bottomBar, @NonNull FrameLayout layout, @NonNull ViewPager pager,
      @NonNull FrameLayout progressLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.background = background;
    this.bottomBar = bottomBar;
    this.layout = layout;
    this.pager = pager;
    this.progressLayout = progressLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPictureBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is left detached and without a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView only when asked; the inflater itself does not attach here.
    View root = inflater.inflate(R.layout.activity_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPictureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Ids are checked in the order below, so if pager and toolbar are both absent the exception
    // names pager.
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      PictureBottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, since the root is the layout view. id still
      // holds bottom_bar here, but it is overwritten before the next check.
      FrameLayout layout = (FrameLayout) rootView;

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root goes in twice, as rootView and as layout. A root that is not a FrameLayout has
      // already failed at the cast above.
      return new ActivityPictureBinding((FrameLayout) rootView, background, bottomBar, layout,
          pager, progressLayout, toolbar);
    }
    // Reached only through a break. id belongs to the view that failed, so its full resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
