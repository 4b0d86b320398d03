/*
 * Assigns the fragment's list and its empty-state layout from the given view tree and nulls them
 * on unbind, after which this binding can't be used again.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.wellavio.remotelinkfiles.R;

public class DownloadExplorerFragment_ViewBinding implements Unbinder {
  private DownloadExplorerFragment target;

  public DownloadExplorerFragment_ViewBinding(DownloadExplorerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the requested type, and the
    // message names the field.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'empty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DownloadExplorerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.empty = null;
  }
}
