/*
 * Binds the tag bottom sheet. inflate builds R.layout.view_tag_bottom_sheet, and bind wraps its
 * RelativeLayout root, which doubles as bottomSheetLayout, together with six children found by id:
 * scroll, selected_tag, sheet_btn_abort, sheet_btn_edit, sheet_title_layout and tag_layout.
 * Callers work through the public final fields, and getRoot returns the same object as
 * bottomSheetLayout. A missing child id aborts binding with a NullPointerException that names it.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

import me.kaede.tagview.TagView;

public final class ViewTagBottomSheetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same instance as rootView; bind casts the root rather than searching for it.
   */
  @NonNull
  public final RelativeLayout bottomSheetLayout;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextView selectedTag;

  @NonNull
  public final ImageButton sheetBtnAbort;

  @NonNull
  public final ImageButton sheetBtnEdit;

  @NonNull
  public final RelativeLayout sheetTitleLayout;

  @NonNull
  public final TagView tagLayout;

  /**
   * bind, the only caller, passes the same reference for rootView and bottomSheetLayout.
   */
  private ViewTagBottomSheetBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomSheetLayout, @NonNull NestedScrollView scroll,
      @NonNull TextView selectedTag, @NonNull ImageButton sheetBtnAbort,
      @NonNull ImageButton sheetBtnEdit, @NonNull RelativeLayout sheetTitleLayout,
      @NonNull TagView tagLayout) {
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.scroll = scroll;
    this.selectedTag = selectedTag;
    this.sheetBtnAbort = sheetBtnAbort;
    this.sheetBtnEdit = sheetBtnEdit;
    this.sheetTitleLayout = sheetTitleLayout;
    this.tagLayout = tagLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTagBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTagBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then adding the view manually keeps the returned view as the
    // sheet root. If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.view_tag_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTagBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The root cast happens before any lookup, so a wrong root type fails with ClassCastException
    // even when children are also missing. After that, each id is set before its search, so a
    // break leaves id on the first absent view in the order scroll, selected_tag, sheet_btn_abort,
    // sheet_btn_edit, sheet_title_layout, tag_layout.
    missingId: {
      RelativeLayout bottomSheetLayout = (RelativeLayout) rootView;

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.selected_tag;
      TextView selectedTag = ViewBindings.findChildViewById(rootView, id);
      if (selectedTag == null) {
        break missingId;
      }

      id = R.id.sheet_btn_abort;
      ImageButton sheetBtnAbort = ViewBindings.findChildViewById(rootView, id);
      if (sheetBtnAbort == null) {
        break missingId;
      }

      id = R.id.sheet_btn_edit;
      ImageButton sheetBtnEdit = ViewBindings.findChildViewById(rootView, id);
      if (sheetBtnEdit == null) {
        break missingId;
      }

      id = R.id.sheet_title_layout;
      RelativeLayout sheetTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitleLayout == null) {
        break missingId;
      }

      id = R.id.tag_layout;
      TagView tagLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagLayout == null) {
        break missingId;
      }

      return new ViewTagBottomSheetBinding((RelativeLayout) rootView, bottomSheetLayout, scroll,
          selectedTag, sheetBtnAbort, sheetBtnEdit, sheetTitleLayout, tagLayout);
    }
    // id still holds the failed lookup, so getResourceName produces a package:id/name string for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
