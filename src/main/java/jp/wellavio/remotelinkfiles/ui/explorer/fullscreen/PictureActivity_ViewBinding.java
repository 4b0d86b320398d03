/*
 * Attaches the picture viewer's pager, bottom bar, layout frames, background and progress frame to
 * PictureActivity fields, then drops them on unbind. The lookups use a supplied root view or the
 * window's decor view. Each id must resolve to a view of the requested type.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.wellavio.remotelinkfiles.R;

public class PictureActivity_ViewBinding implements Unbinder {
  private PictureActivity target;

  public PictureActivity_ViewBinding(PictureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PictureActivity_ViewBinding(PictureActivity target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", PictureBottomBar.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", FrameLayout.class);
    // background is fetched without a type check, so it is assigned as a plain View.
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progress'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PictureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any later unbind hit the guard above.
    this.target = null;

    target.pager = null;
    target.bottomBar = null;
    target.layout = null;
    target.background = null;
    target.progress = null;
  }
}
