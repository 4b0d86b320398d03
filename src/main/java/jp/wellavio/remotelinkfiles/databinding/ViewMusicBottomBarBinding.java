/*
 * Binds the compact music bar: a LinearLayout root holding three TextViews, a SquareImageView, a
 * RelativeLayout and a FlipImageSwitch. The SquareImageView and FlipImageSwitch classes come from
 * the app's common widget package. inflate builds the view tree and passes the root to bind. bind
 * looks up the six children in alphabetical field order and builds the binding only when all are
 * present, else it throws naming the first missing id.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;
import jp.wellavio.remotelinkfiles.common.widget.SquareImageView;

public final class ViewMusicBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView album;

  @NonNull
  public final TextView artist;

  /**
   * Refers to the root LinearLayout, not a child.
   */
  @NonNull
  public final LinearLayout bottomBarLayout;

  @NonNull
  public final SquareImageView jacket;

  @NonNull
  public final RelativeLayout musicBar;

  @NonNull
  public final FlipImageSwitch playSwitch;

  @NonNull
  public final TextView title;

  /**
   * album, artist and title are all TextViews, so their order in this signature and in the call
   * from bind must match; a swap compiles but binds the wrong view to each field.
   */
  private ViewMusicBottomBarBinding(@NonNull LinearLayout rootView, @NonNull TextView album,
      @NonNull TextView artist, @NonNull LinearLayout bottomBarLayout,
      @NonNull SquareImageView jacket, @NonNull RelativeLayout musicBar,
      @NonNull FlipImageSwitch playSwitch, @NonNull TextView title) {
    this.rootView = rootView;
    this.album = album;
    this.artist = artist;
    this.bottomBarLayout = bottomBarLayout;
    this.jacket = jacket;
    this.musicBar = musicBar;
    this.playSwitch = playSwitch;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMusicBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMusicBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches by itself; addView is called only when attachToParent is true,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_music_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMusicBottomBarBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missing: {
      TextView album;

      id = R.id.album;
      album = ViewBindings.findChildViewById(rootView, id);
      if (album == null) {
        break missing;
      }

      TextView artist;

      id = R.id.artist;
      artist = ViewBindings.findChildViewById(rootView, id);
      if (artist == null) {
        break missing;
      }

      // Here the root cast comes after album and artist, so a missing album or artist is reported
      // before a wrong root class would throw ClassCastException.
      LinearLayout bottomBarLayout = (LinearLayout) rootView;
      SquareImageView jacket;

      id = R.id.jacket;
      jacket = ViewBindings.findChildViewById(rootView, id);
      if (jacket == null) {
        break missing;
      }

      RelativeLayout musicBar;

      id = R.id.music_bar;
      musicBar = ViewBindings.findChildViewById(rootView, id);
      if (musicBar == null) {
        break missing;
      }

      FlipImageSwitch playSwitch;

      id = R.id.play_switch;
      playSwitch = ViewBindings.findChildViewById(rootView, id);
      if (playSwitch == null) {
        break missing;
      }

      TextView title;

      id = R.id.title;
      // title is the final lookup; reaching the constructor means all six children were found.
      title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missing;
      }

      return new ViewMusicBottomBarBinding((LinearLayout) rootView, album, artist, bottomBarLayout,
          jacket, musicBar, playSwitch, title);
    }
    // getResourceName returns the full package:type/entry name, so a missing play_switch yields a
    // message ending in id/play_switch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
