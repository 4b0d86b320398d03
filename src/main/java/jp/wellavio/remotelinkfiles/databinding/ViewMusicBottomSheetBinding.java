/*
 * Binds the expanded music sheet: a RelativeLayout root and nineteen children found by id. The
 * children include TextViews, ImageViews, a FlipImageSwitch, a RecyclerView, a MusicSeekBarView
 * and two plain Views. Unlike the bar bindings its root is a RelativeLayout, which getRoot returns
 * and bottomBarLayout also refers to. inflate builds the tree from the layout resource and hands
 * the root to bind. bind resolves the children in alphabetical field order and returns a fully
 * populated instance or throws naming the first missing id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.FlipImageSwitch;
import jp.wellavio.remotelinkfiles.common.widget.SquareImageView;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.MusicSeekBarView;

public final class ViewMusicBottomSheetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView album;

  @NonNull
  public final TextView artist;

  @NonNull
  public final ImageView background;

  /**
   * The root itself, not a child; the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout bottomBarLayout;

  @NonNull
  public final LinearLayout controller;

  /**
   * Declared as plain View, so whatever class sits under R.id.divider satisfies the lookup and
   * only its absence fails bind; shadow follows the same rule.
   */
  @NonNull
  public final View divider;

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
  public final SquareImageView jacket;

  @NonNull
  public final TextView maxText;

  @NonNull
  public final RelativeLayout miniControllerLayout;

  /**
   * Only the view is held; bind sets no adapter or layout manager, so callers must attach them
   * before it can show items.
   */
  @NonNull
  public final RecyclerView playList;

  @NonNull
  public final ImageView playStop;

  @NonNull
  public final TextView progressText;

  /**
   * MusicSeekBarView comes from the app's fullscreen explorer package; any other class under
   * R.id.seekBar fails the lookup's cast with ClassCastException.
   */
  @NonNull
  public final MusicSeekBarView seekBar;

  @NonNull
  public final View shadow;

  @NonNull
  public final TextView title;

  /**
   * Twenty-one arguments, with six ImageViews and five TextViews sharing types. The order must
   * match the call in bind, because a swapped pair of the same type compiles and binds the wrong
   * view to a field.
   */
  private ViewMusicBottomSheetBinding(@NonNull RelativeLayout rootView, @NonNull TextView album,
      @NonNull TextView artist, @NonNull ImageView background,
      @NonNull RelativeLayout bottomBarLayout, @NonNull LinearLayout controller,
      @NonNull View divider, @NonNull ImageView imageNext,
      @NonNull FlipImageSwitch imagePlayPause, @NonNull ImageView imagePre,
      @NonNull ImageView imageRepeat, @NonNull ImageView imageShuffle,
      @NonNull SquareImageView jacket, @NonNull TextView maxText,
      @NonNull RelativeLayout miniControllerLayout, @NonNull RecyclerView playList,
      @NonNull ImageView playStop, @NonNull TextView progressText,
      @NonNull MusicSeekBarView seekBar, @NonNull View shadow, @NonNull TextView title) {
    this.rootView = rootView;
    this.album = album;
    this.artist = artist;
    this.background = background;
    this.bottomBarLayout = bottomBarLayout;
    this.controller = controller;
    this.divider = divider;
    this.imageNext = imageNext;
    this.imagePlayPause = imagePlayPause;
    this.imagePre = imagePre;
    this.imageRepeat = imageRepeat;
    this.imageShuffle = imageShuffle;
    this.jacket = jacket;
    this.maxText = maxText;
    this.miniControllerLayout = miniControllerLayout;
    this.playList = playList;
    this.playStop = playStop;
    this.progressText = progressText;
    this.seekBar = seekBar;
    this.shadow = shadow;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The return type narrows ViewBinding's View to RelativeLayout, so callers get the layout type
    // without casting.
    return rootView;
  }

  @NonNull
  public static ViewMusicBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMusicBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout parameters here; attachment happens through addView below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_music_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMusicBottomSheetBinding bind(@NonNull View rootView) {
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

      ImageView background;

      id = R.id.background;
      background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missing;
      }

      // The root cast comes after album, artist and background, so a missing one of those is
      // reported before a wrong root class throws ClassCastException.
      RelativeLayout bottomBarLayout = (RelativeLayout) rootView;
      LinearLayout controller;

      id = R.id.controller;
      controller = ViewBindings.findChildViewById(rootView, id);
      if (controller == null) {
        break missing;
      }

      View divider;

      id = R.id.divider;
      divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missing;
      }

      ImageView imageNext;

      // Ids are used exactly as declared, R.id.imageNext here beside underscored ids such as
      // R.id.mini_controller_layout, so field names do not always show the id's spelling.
      id = R.id.imageNext;
      imageNext = ViewBindings.findChildViewById(rootView, id);
      if (imageNext == null) {
        break missing;
      }

      FlipImageSwitch imagePlayPause;

      id = R.id.imagePlayPause;
      // imagePlayPause is a FlipImageSwitch, the same widget class the compact bar binds as
      // play_switch; a view of an unrelated class under this id fails the cast.
      imagePlayPause = ViewBindings.findChildViewById(rootView, id);
      if (imagePlayPause == null) {
        break missing;
      }

      ImageView imagePre;

      id = R.id.imagePre;
      imagePre = ViewBindings.findChildViewById(rootView, id);
      if (imagePre == null) {
        break missing;
      }

      ImageView imageRepeat;

      id = R.id.imageRepeat;
      imageRepeat = ViewBindings.findChildViewById(rootView, id);
      if (imageRepeat == null) {
        break missing;
      }

      ImageView imageShuffle;

      id = R.id.imageShuffle;
      imageShuffle = ViewBindings.findChildViewById(rootView, id);
      if (imageShuffle == null) {
        break missing;
      }

      SquareImageView jacket;

      id = R.id.jacket;
      jacket = ViewBindings.findChildViewById(rootView, id);
      if (jacket == null) {
        break missing;
      }

      TextView maxText;

      id = R.id.maxText;
      maxText = ViewBindings.findChildViewById(rootView, id);
      if (maxText == null) {
        break missing;
      }

      RelativeLayout miniControllerLayout;

      id = R.id.mini_controller_layout;
      miniControllerLayout = ViewBindings.findChildViewById(rootView, id);
      if (miniControllerLayout == null) {
        break missing;
      }

      RecyclerView playList;

      id = R.id.play_list;
      playList = ViewBindings.findChildViewById(rootView, id);
      if (playList == null) {
        break missing;
      }

      ImageView playStop;

      id = R.id.play_stop;
      playStop = ViewBindings.findChildViewById(rootView, id);
      if (playStop == null) {
        break missing;
      }

      TextView progressText;

      id = R.id.progressText;
      progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missing;
      }

      MusicSeekBarView seekBar;

      id = R.id.seekBar;
      seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missing;
      }

      View shadow;

      id = R.id.shadow;
      shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missing;
      }

      TextView title;

      // title is the last of nineteen lookups; passing it means every child was found.
      id = R.id.title;
      title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missing;
      }

      return new ViewMusicBottomSheetBinding((RelativeLayout) rootView, album, artist, background,
          bottomBarLayout, controller, divider, imageNext, imagePlayPause, imagePre, imageRepeat,
          imageShuffle, jacket, maxText, miniControllerLayout, playList, playStop, progressText,
          seekBar, shadow, title);
    }
    // Only the first gap is named: if jacket and shadow are both absent, the block exits at
    // jacket, and the message ends in id/jacket.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
