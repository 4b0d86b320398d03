/*
 * Binds the picture viewer layout to typed fields for the zoomable PhotoView, an indeterminate
 * ProgressBar and a CircularProgressBar for percentage progress. inflate creates the tree and
 * hands it to bind. bind requires the three children and throws on the first one absent. The root
 * FrameLayout is exposed both through getRoot and as a public field.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import jp.wellavio.remotelinkfiles.R;

import uk.co.senab.photoview.PhotoView;

/**
 * View binding for fragment_picture. The root carries the id layout and is also the layout field.
 */
public final class FragmentPictureBinding implements ViewBinding {
  /**
   * This is the same object as layout, since bind passes the one root for both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final PhotoView picture;

  @NonNull
  public final ProgressBar progress;

  /**
   * progressPercent is a separate view from progress; each has its own id, and both must be
   * present.
   */
  @NonNull
  public final CircularProgressBar progressPercent;

  private FragmentPictureBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout layout,
      @NonNull PhotoView picture, @NonNull ProgressBar progress,
      @NonNull CircularProgressBar progressPercent) {
    this.rootView = rootView;
    this.layout = layout;
    this.picture = picture;
    this.progress = progress;
    this.progressPercent = progressPercent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPictureBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the tree is returned detached, and the root's layout_ attributes are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false, so the parent only supplies LayoutParams; a true attachToParent with
    // a null parent throws in addView.
    View root = inflater.inflate(R.layout.fragment_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPictureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // layout is a cast of the root, not a lookup, so it is never reported missing; a
      // non-FrameLayout root throws ClassCastException here.
      FrameLayout layout = (FrameLayout) rootView;

      id = R.id.picture;
      PhotoView picture = ViewBindings.findChildViewById(rootView, id);
      if (picture == null) {
        break missingId;
      }

      // id is updated before each lookup, so if picture is found and progress is not, the break
      // leaves id at R.id.progress.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_percent;
      CircularProgressBar progressPercent = ViewBindings.findChildViewById(rootView, id);
      if (progressPercent == null) {
        break missingId;
      }

      return new FragmentPictureBinding((FrameLayout) rootView, layout, picture, progress,
          progressPercent);
    }
    // getResourceName turns that id into a readable name, so the message ends in, for example,
    // id/progress_percent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
