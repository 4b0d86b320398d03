/*
 * Sets a PictureFragment's frame, zoomable PhotoView, spinner and circular percent bar from a root
 * view the caller passes, and clears them in unbind. No constructor takes the fragment alone, so
 * the caller must always supply the view to search.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import jp.wellavio.remotelinkfiles.R;

import uk.co.senab.photoview.PhotoView;

public class PictureFragment_ViewBinding implements Unbinder {
  private PictureFragment target;

  public PictureFragment_ViewBinding(PictureFragment target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", FrameLayout.class);
    target.picture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'picture'", PhotoView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    // The percent bar comes from progress_percent, a separate view from the plain progress spinner
    // bound just above.
    target.percent = Utils.findRequiredViewAsType(source, R.id.progress_percent, "field 'percent'", CircularProgressBar.class);
  }

  @Override
  public void unbind() {
    PictureFragment target = this.target;
    // A repeated unbind fails here instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.picture = null;
    target.progress = null;
    target.percent = null;
  }
}
