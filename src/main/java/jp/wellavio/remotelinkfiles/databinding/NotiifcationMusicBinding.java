/*
 * Binds the notiifcation_music layout into one object with a field per view. The layout is a
 * LinearLayout holding four images (jacket, previous, play, next) and a title text. inflate builds
 * the view tree and hands it to bind. bind looks up each child by id and throws a
 * NullPointerException naming the first id it cannot find.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

/**
 * The backing ViewBinding for the layout notiifcation_music.
 */
@SuppressWarnings("all")
public final class NotiifcationMusicBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageJacket;

  @NonNull
  public final ImageView imageNext;

  @NonNull
  public final ImageView imagePlay;

  @NonNull
  public final ImageView imagePrev;

  /**
   * Not looked up: bind sets this to the root view itself, so it and getRoot return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout notificationLayout;

  @NonNull
  public final TextView textTitle;

  private NotiifcationMusicBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageJacket,
      @NonNull ImageView imageNext, @NonNull ImageView imagePlay, @NonNull ImageView imagePrev,
      @NonNull LinearLayout notificationLayout, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.imageJacket = imageJacket;
    this.imageNext = imageNext;
    this.imagePlay = imagePlay;
    this.imagePrev = imagePrev;
    this.notificationLayout = notificationLayout;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotiifcationMusicBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotiifcationMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent; it is
    // added by hand below, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.notiifcation_music, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotiifcationMusicBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so on a miss the break leaves id naming the view
    // that was absent.
    missingId: {
      id = R.id.imageJacket;
      ImageView imageJacket = ViewBindings.findChildViewById(rootView, id);
      if (imageJacket == null) {
        break missingId;
      }

      id = R.id.imageNext;
      ImageView imageNext = ViewBindings.findChildViewById(rootView, id);
      if (imageNext == null) {
        break missingId;
      }

      id = R.id.imagePlay;
      ImageView imagePlay = ViewBindings.findChildViewById(rootView, id);
      if (imagePlay == null) {
        break missingId;
      }

      id = R.id.imagePrev;
      ImageView imagePrev = ViewBindings.findChildViewById(rootView, id);
      if (imagePrev == null) {
        break missingId;
      }

      // Cast without a lookup; a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout notificationLayout = (LinearLayout) rootView;

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new NotiifcationMusicBinding((LinearLayout) rootView, imageJacket, imageNext,
          imagePlay, imagePrev, notificationLayout, textTitle);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
