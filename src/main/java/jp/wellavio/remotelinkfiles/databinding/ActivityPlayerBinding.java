/*
 * Gives the player screen typed references to its video surface, aspect-ratio frame, shutter
 * image, progress bar, toolbar and zoom container, so callers don't have to look each view up by
 * id. Both inflate overloads build the view tree and pass its root to bind. bind checks every
 * required child in a fixed order and either builds the binding or throws. The constructor is
 * private, so bind is the only way an instance is made.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer.AspectRatioFrameLayout;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.ZoomLayoutView;

/**
 * View binding for activity_player. The root carries the id layout and is also the layout field.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * This is the same object as layout. getRoot returns it so the caller can attach the whole tree
   * in one step.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final AspectRatioFrameLayout player;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView shutter;

  @NonNull
  public final TextureView texture;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ZoomLayoutView zoomLayout;

  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout layout,
      @NonNull AspectRatioFrameLayout player, @NonNull ProgressBar progress,
      @NonNull ImageView shutter, @NonNull TextureView texture, @NonNull Toolbar toolbar,
      @NonNull ZoomLayoutView zoomLayout) {
    this.rootView = rootView;
    this.layout = layout;
    this.player = player;
    this.progress = progress;
    this.shutter = shutter;
    this.texture = texture;
    this.toolbar = toolbar;
    this.zoomLayout = zoomLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the tree comes back detached, and the root's own layout_ attributes are
    // not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the parent shape the root's LayoutParams
    // without adding it. The optional addView below does the attaching, so bind always receives
    // the same root whichever path is taken.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // layout is taken from the root without a lookup, so it can never be reported missing. A
      // root that is not a FrameLayout fails here with ClassCastException instead.
      FrameLayout layout = (FrameLayout) rootView;

      // id is set before each lookup so that, after a break, it names the view that was not found.
      // For example, if player is present and progress is absent, the message ends in id/progress.
      id = R.id.player;
      AspectRatioFrameLayout player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.shutter;
      ImageView shutter = ViewBindings.findChildViewById(rootView, id);
      if (shutter == null) {
        break missingId;
      }

      id = R.id.texture;
      TextureView texture = ViewBindings.findChildViewById(rootView, id);
      if (texture == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.zoom_layout;
      ZoomLayoutView zoomLayout = ViewBindings.findChildViewById(rootView, id);
      if (zoomLayout == null) {
        break missingId;
      }

      return new ActivityPlayerBinding((FrameLayout) rootView, layout, player, progress, shutter,
          texture, toolbar, zoomLayout);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the exception
    // names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
