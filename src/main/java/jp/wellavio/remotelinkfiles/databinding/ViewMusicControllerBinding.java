/*
 * Binds the music controller layout to typed view references. inflate builds the view tree from
 * R.layout.view_music_controller and hands its root to bind. bind looks up ten required child
 * views by id and passes them, with the RelativeLayout root, to the private constructor. The
 * result holds only final references, so callers read the fields directly and reach the root
 * through getRoot. If any required id cannot be found, binding stops with a NullPointerException
 * that names that id.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.MusicSeekBarView;

public final class ViewMusicControllerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout controller;

  @NonNull
  public final ImageView imageNext;

  @NonNull
  public final FlipImageSwitch imagePlayPause;

  @NonNull
  public final ImageView imagePre;

  @NonNull
  public final ImageView imageRepeat;

  @NonNull
  public final ImageView imageShuffle;

  @NonNull
  public final TextView maxText;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final MusicSeekBarView seekBar;

  @NonNull
  public final View view;

  /**
   * Private so that instances come only from bind, which has already confirmed that every argument
   * is non-null.
   */
  private ViewMusicControllerBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout controller, @NonNull ImageView imageNext,
      @NonNull FlipImageSwitch imagePlayPause, @NonNull ImageView imagePre,
      @NonNull ImageView imageRepeat, @NonNull ImageView imageShuffle, @NonNull TextView maxText,
      @NonNull TextView progressText, @NonNull MusicSeekBarView seekBar, @NonNull View view) {
    this.rootView = rootView;
    this.controller = controller;
    this.imageNext = imageNext;
    this.imagePlayPause = imagePlayPause;
    this.imagePre = imagePre;
    this.imageRepeat = imageRepeat;
    this.imageShuffle = imageShuffle;
    this.maxText = maxText;
    this.progressText = progressText;
    this.seekBar = seekBar;
    this.view = view;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMusicControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMusicControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the root gets layout params for it, but always inflates with attach false.
    // Attaching is done separately below so that bind gets the inflated root and not the parent. A
    // true attachToParent needs a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.view_music_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMusicControllerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so breaking out leaves id holding the first view
    // that was not found. Lookups run in the fixed order below, so if imageNext and seekBar were
    // both absent, the error would name imageNext.
    missingId: {
      id = R.id.controller;
      LinearLayout controller = ViewBindings.findChildViewById(rootView, id);
      if (controller == null) {
        break missingId;
      }

      id = R.id.imageNext;
      ImageView imageNext = ViewBindings.findChildViewById(rootView, id);
      if (imageNext == null) {
        break missingId;
      }

      id = R.id.imagePlayPause;
      FlipImageSwitch imagePlayPause = ViewBindings.findChildViewById(rootView, id);
      if (imagePlayPause == null) {
        break missingId;
      }

      id = R.id.imagePre;
      ImageView imagePre = ViewBindings.findChildViewById(rootView, id);
      if (imagePre == null) {
        break missingId;
      }

      id = R.id.imageRepeat;
      ImageView imageRepeat = ViewBindings.findChildViewById(rootView, id);
      if (imageRepeat == null) {
        break missingId;
      }

      id = R.id.imageShuffle;
      ImageView imageShuffle = ViewBindings.findChildViewById(rootView, id);
      if (imageShuffle == null) {
        break missingId;
      }

      id = R.id.maxText;
      TextView maxText = ViewBindings.findChildViewById(rootView, id);
      if (maxText == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.seekBar;
      MusicSeekBarView seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; a root of another type fails here
      // with ClassCastException, after all lookups have succeeded.
      return new ViewMusicControllerBinding((RelativeLayout) rootView, controller, imageNext,
          imagePlayPause, imagePre, imageRepeat, imageShuffle, maxText, progressText, seekBar, view);
    }
    // getResourceName turns the id into its package:type/entry form, so the message ends with
    // something like id/seekBar after the package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
