/*
 * Binds the hidden player widget. inflate builds R.layout.widget_hidden_player, and bind wraps its
 * RelativeLayout root, also exposed as hiddenPlayerLayout, with an ExoPlayer
 * AspectRatioFrameLayout, an ImageView and a TextureView found by the ids player, shutter and
 * texture. Each must be present, or binding ends with a NullPointerException that names the first
 * one missing.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer.AspectRatioFrameLayout;

import jp.wellavio.remotelinkfiles.R;

public final class WidgetHiddenPlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, cast from the root in bind.
   */
  @NonNull
  public final RelativeLayout hiddenPlayerLayout;

  @NonNull
  public final AspectRatioFrameLayout player;

  @NonNull
  public final ImageView shutter;

  @NonNull
  public final TextureView texture;

  private WidgetHiddenPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout hiddenPlayerLayout, @NonNull AspectRatioFrameLayout player,
      @NonNull ImageView shutter, @NonNull TextureView texture) {
    this.rootView = rootView;
    this.hiddenPlayerLayout = hiddenPlayerLayout;
    this.player = player;
    this.shutter = shutter;
    this.texture = texture;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetHiddenPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetHiddenPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation so that bind always receives the inflated root, not the
    // parent. Passing attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_hidden_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetHiddenPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The root cast runs first and throws ClassCastException for a root that is not a
    // RelativeLayout. Then player, shutter and texture are searched in that order, each after id
    // is set, so if both shutter and texture were missing, the error would name shutter.
    missingId: {
      RelativeLayout hiddenPlayerLayout = (RelativeLayout) rootView;

      id = R.id.player;
      AspectRatioFrameLayout player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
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

      return new WidgetHiddenPlayerBinding((RelativeLayout) rootView, hiddenPlayerLayout, player,
          shutter, texture);
    }
    // Uses the id left by the lookup that broke out to build the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
