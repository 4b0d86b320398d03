/*
 * Binds a show-mode bar: buttons for four media kinds (all, music, photo, video) with one
 * LinearLayout per kind, abort, filter, size, sort and space image buttons, a filter text field,
 * and the layouts that group them. inflate creates the layout from its resource and passes the
 * result to bind. bind looks up all seventeen child views by id in a fixed order and builds the
 * binding only once every one is present. The first view found missing ends the lookup, and its
 * resource name goes into the exception.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.LimitedSizeLinearLayout;

public final class WidgetShowModeViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnAbort;

  @NonNull
  public final Button btnAll;

  @NonNull
  public final ImageButton btnFilter;

  @NonNull
  public final Button btnMusic;

  @NonNull
  public final Button btnPhoto;

  @NonNull
  public final ImageButton btnSize;

  @NonNull
  public final ImageButton btnSort;

  @NonNull
  public final ImageButton btnSpace;

  @NonNull
  public final Button btnVideo;

  @NonNull
  public final RelativeLayout defaultLayout;

  @NonNull
  public final EditText etFilter;

  @NonNull
  public final RelativeLayout filterLayout;

  /**
   * The lookup assigns this id's view to LimitedSizeLinearLayout, so the layout must declare that
   * type for show_mode_layout or the assignment throws ClassCastException.
   */
  @NonNull
  public final LimitedSizeLinearLayout showModeLayout;

  @NonNull
  public final LinearLayout showmodeAll;

  @NonNull
  public final LinearLayout showmodeMusic;

  @NonNull
  public final LinearLayout showmodePhoto;

  @NonNull
  public final LinearLayout showmodeVideo;

  /**
   * Private, so every instance comes from bind, which passes in only views it has checked for
   * null.
   */
  private WidgetShowModeViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnAbort, @NonNull Button btnAll, @NonNull ImageButton btnFilter,
      @NonNull Button btnMusic, @NonNull Button btnPhoto, @NonNull ImageButton btnSize,
      @NonNull ImageButton btnSort, @NonNull ImageButton btnSpace, @NonNull Button btnVideo,
      @NonNull RelativeLayout defaultLayout, @NonNull EditText etFilter,
      @NonNull RelativeLayout filterLayout, @NonNull LimitedSizeLinearLayout showModeLayout,
      @NonNull LinearLayout showmodeAll, @NonNull LinearLayout showmodeMusic,
      @NonNull LinearLayout showmodePhoto, @NonNull LinearLayout showmodeVideo) {
    this.rootView = rootView;
    this.btnAbort = btnAbort;
    this.btnAll = btnAll;
    this.btnFilter = btnFilter;
    this.btnMusic = btnMusic;
    this.btnPhoto = btnPhoto;
    this.btnSize = btnSize;
    this.btnSort = btnSort;
    this.btnSpace = btnSpace;
    this.btnVideo = btnVideo;
    this.defaultLayout = defaultLayout;
    this.etFilter = etFilter;
    this.filterLayout = filterLayout;
    this.showModeLayout = showModeLayout;
    this.showmodeAll = showmodeAll;
    this.showmodeMusic = showmodeMusic;
    this.showmodePhoto = showmodePhoto;
    this.showmodeVideo = showmodeVideo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetShowModeViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetShowModeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens in the addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_show_mode_view, parent, false);
    if (attachToParent) {
      // addView with no index appends the root after the parent's existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view that already contains this layout's children, such as one inflated
   * elsewhere; ids are searched among the root's descendants.
   */
  @NonNull
  public static WidgetShowModeViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Each id is set before its lookup, so a null result leaves id naming that view for the
      // message; e.g. if btn_abort and btn_all exist but btn_filter does not, the exception names
      // btn_filter.
      id = R.id.btn_abort;
      ImageButton btnAbort = ViewBindings.findChildViewById(rootView, id);
      if (btnAbort == null) {
        break missingId;
      }

      id = R.id.btn_all;
      Button btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      ImageButton btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_music;
      Button btnMusic = ViewBindings.findChildViewById(rootView, id);
      if (btnMusic == null) {
        break missingId;
      }

      id = R.id.btn_photo;
      Button btnPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoto == null) {
        break missingId;
      }

      id = R.id.btn_size;
      ImageButton btnSize = ViewBindings.findChildViewById(rootView, id);
      if (btnSize == null) {
        break missingId;
      }

      id = R.id.btn_sort;
      ImageButton btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.btn_space;
      ImageButton btnSpace = ViewBindings.findChildViewById(rootView, id);
      if (btnSpace == null) {
        break missingId;
      }

      id = R.id.btn_video;
      Button btnVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnVideo == null) {
        break missingId;
      }

      // Container layouts are checked after all nine buttons, so a tree missing both btn_size and
      // default_layout reports only btn_size.
      id = R.id.default_layout;
      RelativeLayout defaultLayout = ViewBindings.findChildViewById(rootView, id);
      if (defaultLayout == null) {
        break missingId;
      }

      id = R.id.et_filter;
      EditText etFilter = ViewBindings.findChildViewById(rootView, id);
      if (etFilter == null) {
        break missingId;
      }

      id = R.id.filter_layout;
      RelativeLayout filterLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
        break missingId;
      }

      id = R.id.show_mode_layout;
      LimitedSizeLinearLayout showModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (showModeLayout == null) {
        break missingId;
      }

      // The four per-kind layouts come last; they are reported only when every earlier id was
      // found.
      id = R.id.showmode_all;
      LinearLayout showmodeAll = ViewBindings.findChildViewById(rootView, id);
      if (showmodeAll == null) {
        break missingId;
      }

      id = R.id.showmode_music;
      LinearLayout showmodeMusic = ViewBindings.findChildViewById(rootView, id);
      if (showmodeMusic == null) {
        break missingId;
      }

      id = R.id.showmode_photo;
      LinearLayout showmodePhoto = ViewBindings.findChildViewById(rootView, id);
      if (showmodePhoto == null) {
        break missingId;
      }

      id = R.id.showmode_video;
      LinearLayout showmodeVideo = ViewBindings.findChildViewById(rootView, id);
      if (showmodeVideo == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other type throws ClassCastException here, after
      // all seventeen children were found.
      return new WidgetShowModeViewBinding((RelativeLayout) rootView, btnAbort, btnAll, btnFilter,
          btnMusic, btnPhoto, btnSize, btnSort, btnSpace, btnVideo, defaultLayout, etFilter,
          filterLayout, showModeLayout, showmodeAll, showmodeMusic, showmodePhoto, showmodeVideo);
    }
    // getResourceName converts the numeric id into its package:type/entry name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
