/*
 * Binds the file icon widget. inflate builds R.layout.widget_file_icon_view, and bind locates five
 * required children (icon_ext, icon_main, icon_other, playing and progress), then wraps them with
 * the RelativeLayout root. Every child must exist, or binding stops with a NullPointerException
 * that names the first missing id.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.SquareImageView;

public final class WidgetFileIconViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView iconExt;

  @NonNull
  public final SquareImageView iconMain;

  @NonNull
  public final FrameLayout iconOther;

  @NonNull
  public final ImageView playing;

  @NonNull
  public final ProgressBar progress;

  private WidgetFileIconViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView iconExt,
      @NonNull SquareImageView iconMain, @NonNull FrameLayout iconOther,
      @NonNull ImageView playing, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.iconExt = iconExt;
    this.iconMain = iconMain;
    this.iconOther = iconOther;
    this.playing = playing;
    this.progress = progress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFileIconViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetFileIconViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done after inflation so that bind receives the inflated root rather than the
    // parent. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.widget_file_icon_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetFileIconViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order icon_ext, icon_main, icon_other, playing, progress, and each one
    // sets id first. If both icon_main and progress were missing, the message would name
    // icon_main.
    missingId: {
      id = R.id.icon_ext;
      TextView iconExt = ViewBindings.findChildViewById(rootView, id);
      if (iconExt == null) {
        break missingId;
      }

      id = R.id.icon_main;
      SquareImageView iconMain = ViewBindings.findChildViewById(rootView, id);
      if (iconMain == null) {
        break missingId;
      }

      id = R.id.icon_other;
      FrameLayout iconOther = ViewBindings.findChildViewById(rootView, id);
      if (iconOther == null) {
        break missingId;
      }

      id = R.id.playing;
      ImageView playing = ViewBindings.findChildViewById(rootView, id);
      if (playing == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root is cast only here, after all five children were found, so a root that is not a
      // RelativeLayout shows up as ClassCastException rather than a missing-id error.
      return new WidgetFileIconViewBinding((RelativeLayout) rootView, iconExt, iconMain, iconOther,
          playing, progress);
    }
    // Names whichever id was stored by the lookup that broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
