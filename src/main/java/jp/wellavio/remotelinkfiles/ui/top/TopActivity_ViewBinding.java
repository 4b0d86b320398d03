/*
 * Binds the activity's toolbar and container frame, either from a given root view or from the
 * activity window, and nulls both on unbind.
 */
package jp.wellavio.remotelinkfiles.ui.top;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.wellavio.remotelinkfiles.R;

public class TopActivity_ViewBinding implements Unbinder {
  private TopActivity target;

  /**
   * Searches the whole window's decor view, so the activity's content view must be set before this
   * constructor runs or the lookups fail.
   */
  public TopActivity_ViewBinding(TopActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TopActivity_ViewBinding(TopActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TopActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.container = null;
  }
}
