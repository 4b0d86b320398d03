/*
 * Binds the EXIF screen's list, map frame, empty-state layout and scroll view into ExifActivity
 * fields, and clears them again through the ButterKnife Unbinder contract. One constructor
 * searches the window's decor view and the other searches a given root view. Each constructor does
 * every lookup at once, and unbind is only valid after one of them has run.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.wellavio.remotelinkfiles.R;

public class ExifActivity_ViewBinding implements Unbinder {
  private ExifActivity target;

  /**
   * Searching the decor view requires the activity's content to be set already, because every view
   * below is required.
   */
  public ExifActivity_ViewBinding(ExifActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExifActivity_ViewBinding(ExifActivity target, View source) {
    this.target = target;

    target.exif = Utils.findRequiredViewAsType(source, R.id.exif, "field 'exif'", RecyclerView.class);
    target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map_layout, "field 'mapLayout'", FrameLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", RelativeLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    ExifActivity target = this.target;
    // A second unbind throws here, because the first call nulls the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exif = null;
    target.mapLayout = null;
    target.emptyLayout = null;
    target.scrollView = null;
  }
}
