/*
 * Binds the gallery bottom bar: a LinearLayout root holding ten ImageButtons, three
 * RelativeLayouts and a TagView, exposed as public final fields. inflate builds the view tree from
 * the layout resource and hands its root to bind. bind resolves the fourteen children one at a
 * time and constructs the binding only after every lookup succeeds. The first failure aborts with
 * an exception naming that id.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

import me.kaede.tagview.TagView;

public final class ViewGalleryBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root LinearLayout; the root is never searched for as a child.
   */
  @NonNull
  public final LinearLayout bottomBarLayout;

  @NonNull
  public final ImageButton btnBookmark;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageButton btnDownload;

  @NonNull
  public final ImageButton btnInfo;

  @NonNull
  public final ImageButton btnInsta;

  @NonNull
  public final ImageButton btnLaunch;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final ImageButton btnRename;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final ImageButton btnTag;

  /**
   * The three RelativeLayouts are resolved by their own ids, separately from the buttons, so
   * removing any of these ids from the layout makes bind throw.
   */
  @NonNull
  public final RelativeLayout layoutInstagram;

  @NonNull
  public final RelativeLayout layoutRename;

  @NonNull
  public final RelativeLayout layoutTag;

  /**
   * TagView comes from the me.kaede.tagview library; a view of another class under R.id.tags fails
   * the lookup's cast with ClassCastException.
   */
  @NonNull
  public final TagView tags;

  /**
   * Private, so instances only come from bind, which has checked every argument for null. Ten
   * arguments share the ImageButton type, so a swapped pair in the call would still compile; the
   * order here and in bind must stay aligned.
   */
  private ViewGalleryBottomBarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBarLayout, @NonNull ImageButton btnBookmark,
      @NonNull ImageButton btnDelete, @NonNull ImageButton btnDownload, @NonNull ImageButton btnInfo,
      @NonNull ImageButton btnInsta, @NonNull ImageButton btnLaunch, @NonNull ImageButton btnMore,
      @NonNull ImageButton btnRename, @NonNull ImageButton btnShare, @NonNull ImageButton btnTag,
      @NonNull RelativeLayout layoutInstagram, @NonNull RelativeLayout layoutRename,
      @NonNull RelativeLayout layoutTag, @NonNull TagView tags) {
    this.rootView = rootView;
    this.bottomBarLayout = bottomBarLayout;
    this.btnBookmark = btnBookmark;
    this.btnDelete = btnDelete;
    this.btnDownload = btnDownload;
    this.btnInfo = btnInfo;
    this.btnInsta = btnInsta;
    this.btnLaunch = btnLaunch;
    this.btnMore = btnMore;
    this.btnRename = btnRename;
    this.btnShare = btnShare;
    this.btnTag = btnTag;
    this.layoutInstagram = layoutInstagram;
    this.layoutRename = layoutRename;
    this.layoutTag = layoutTag;
    this.tags = tags;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView below rather than by the inflater; a true flag with a
    // null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.view_gallery_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryBottomBarBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missing: {
      LinearLayout bottomBarLayout = (LinearLayout) rootView;
      ImageButton btnBookmark;

      // Lookups run in alphabetical order of field name, and the first id that finds nothing ends
      // the block.
      id = R.id.btn_bookmark;
      btnBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnBookmark == null) {
        break missing;
      }

      ImageButton btnDelete;

      id = R.id.btn_delete;
      btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missing;
      }

      ImageButton btnDownload;

      id = R.id.btn_download;
      btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missing;
      }

      ImageButton btnInfo;

      id = R.id.btn_info;
      btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missing;
      }

      ImageButton btnInsta;

      id = R.id.btn_insta;
      btnInsta = ViewBindings.findChildViewById(rootView, id);
      if (btnInsta == null) {
        break missing;
      }

      ImageButton btnLaunch;

      id = R.id.btn_launch;
      btnLaunch = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunch == null) {
        break missing;
      }

      ImageButton btnMore;

      id = R.id.btn_more;
      btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missing;
      }

      ImageButton btnRename;

      id = R.id.btn_rename;
      btnRename = ViewBindings.findChildViewById(rootView, id);
      if (btnRename == null) {
        break missing;
      }

      ImageButton btnShare;

      id = R.id.btn_share;
      btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missing;
      }

      ImageButton btnTag;

      id = R.id.btn_tag;
      btnTag = ViewBindings.findChildViewById(rootView, id);
      if (btnTag == null) {
        break missing;
      }

      RelativeLayout layoutInstagram;

      id = R.id.layout_instagram;
      layoutInstagram = ViewBindings.findChildViewById(rootView, id);
      if (layoutInstagram == null) {
        break missing;
      }

      RelativeLayout layoutRename;

      id = R.id.layout_rename;
      layoutRename = ViewBindings.findChildViewById(rootView, id);
      if (layoutRename == null) {
        break missing;
      }

      RelativeLayout layoutTag;

      id = R.id.layout_tag;
      layoutTag = ViewBindings.findChildViewById(rootView, id);
      if (layoutTag == null) {
        break missing;
      }

      TagView tags;

      // tags is the last lookup, so reaching the constructor means all fourteen children were
      // found.
      id = R.id.tags;
      tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missing;
      }

      return new ViewGalleryBottomBarBinding((LinearLayout) rootView, bottomBarLayout, btnBookmark,
          btnDelete, btnDownload, btnInfo, btnInsta, btnLaunch, btnMore, btnRename, btnShare, btnTag,
          layoutInstagram, layoutRename, layoutTag, tags);
    }
    // Only the first gap is reported: with btn_delete and btn_info both absent, id is btn_delete
    // when the block exits, and the message names that id alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
