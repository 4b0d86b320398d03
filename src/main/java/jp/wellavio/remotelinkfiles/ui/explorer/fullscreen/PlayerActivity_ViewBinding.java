/*
 * Wires the video player screen's toolbar, shutter image, aspect-ratio frame, zoom layout, outer
 * frame and spinner into PlayerActivity fields. Either constructor performs all six lookups
 * immediately, so every id must be present in the searched hierarchy with the expected type.
 * unbind then nulls each field and forbids a second call.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.ZoomLayoutView;

public class PlayerActivity_ViewBinding implements Unbinder {
  private PlayerActivity target;

  /**
   * Starting from the decor view covers the whole window, toolbar included, not just the content
   * area.
   */
  public PlayerActivity_ViewBinding(PlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlayerActivity_ViewBinding(PlayerActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.shutter = Utils.findRequiredViewAsType(source, R.id.shutter, "field 'shutter'", ImageView.class);
    // player is ExoPlayer's AspectRatioFrameLayout, which sizes its content to a set aspect ratio.
    target.player = Utils.findRequiredViewAsType(source, R.id.player, "field 'player'", AspectRatioFrameLayout.class);
    target.zoomLayout = Utils.findRequiredViewAsType(source, R.id.zoom_layout, "field 'zoomLayout'", ZoomLayoutView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", FrameLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PlayerActivity target = this.target;
    // target is the only record of a live binding, so its absence means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.shutter = null;
    target.player = null;
    target.zoomLayout = null;
    target.layout = null;
    target.progress = null;
  }
}
