/*
 * Finds the download explorer screen's layout, toolbar and add button in a view tree and assigns
 * them to the activity's fields, then clears them again on unbind.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.wellavio.remotelinkfiles.R;

public class DownloadExplorerActivity_ViewBinding implements Unbinder {
  private DownloadExplorerActivity target;

  /**
   * Uses the window's decor view as the root, so the search covers the activity's whole content.
   */
  public DownloadExplorerActivity_ViewBinding(DownloadExplorerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DownloadExplorerActivity_ViewBinding(DownloadExplorerActivity target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.fabAdd = Utils.findRequiredViewAsType(source, R.id.fab_add, "field 'fabAdd'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    DownloadExplorerActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.toolbar = null;
    target.fabAdd = null;
  }
}
