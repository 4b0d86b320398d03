/*
 * Wraps the view tree of R.layout.view_bottom_sheet in one object whose final fields point
 * straight at the named child views, so callers look each view up once. There are two ways to get
 * one. Either inflate builds the tree and passes its root on to bind, or a caller hands bind a
 * tree it already has. bind searches for each required id in a fixed order and builds the object
 * only after every lookup succeeds. The first id it cannot find stops the search with a
 * NullPointerException naming that resource. The root RelativeLayout appears twice, as rootView
 * and as bottomSheetLayout. Apart from these view references the object keeps no state.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class ViewBottomSheetBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind passes the same root view here and to bottomSheetLayout, so the two
   * fields always hold one object.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not found by id. bind casts the root view itself, so there is no lookup that can miss for this
   * field.
   */
  @NonNull
  public final RelativeLayout bottomSheetLayout;

  /**
   * The declared type of each field must match the tag used in the layout. findChildViewById hands
   * back whatever view carries the id, and the assignment in bind casts it, so a mismatch raises
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final TextView copyFolder;

  @NonNull
  public final TextView copyTitle;

  @NonNull
  public final LinearLayout copyTitleLayout;

  @NonNull
  public final LinearLayout layoutNestedscroll;

  /**
   * The scroll container has its own field. Code that needs to reset or read the scroll position
   * of the sheet can do so without walking up from a child.
   */
  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextView sheetBookmark;

  @NonNull
  public final ImageButton sheetBtnAbort;

  @NonNull
  public final ImageButton sheetBtnDelete;

  @NonNull
  public final ImageButton sheetBtnDownload;

  @NonNull
  public final ImageButton sheetBtnMore;

  @NonNull
  public final ImageButton sheetBtnNewFolder;

  @NonNull
  public final ImageButton sheetBtnPaste;

  @NonNull
  public final ImageButton sheetBtnSelect;

  @NonNull
  public final ImageButton sheetBtnTag;

  @NonNull
  public final TextView sheetCopy;

  @NonNull
  public final TextView sheetDelete;

  /**
   * Declared as plain View rather than a widget subclass. Any view type placed at this id in the
   * layout binds without a cast failure, but only View methods are available through the field.
   */
  @NonNull
  public final View sheetDivider;

  @NonNull
  public final TextView sheetDownload;

  /**
   * One of the few TextViews here that is not paired with a sheetIcon and sheetLayout entry.
   * Callers fill it with content instead of using it as a fixed action label.
   */
  @NonNull
  public final TextView sheetFilename;

  @NonNull
  public final ImageView sheetIconBookmark;

  @NonNull
  public final ImageView sheetIconCopy;

  @NonNull
  public final ImageView sheetIconDebug;

  @NonNull
  public final ImageView sheetIconDelete;

  @NonNull
  public final ImageView sheetIconDownload;

  @NonNull
  public final ImageView sheetIconInfo;

  @NonNull
  public final ImageView sheetIconInstagram;

  @NonNull
  public final ImageView sheetIconLaunch;

  @NonNull
  public final ImageView sheetIconMove;

  @NonNull
  public final ImageView sheetIconPaste;

  @NonNull
  public final ImageView sheetIconRename;

  @NonNull
  public final ImageView sheetIconShareApp;

  @NonNull
  public final ImageView sheetIconShareUser;

  @NonNull
  public final ImageView sheetIconTag;

  @NonNull
  public final TextView sheetInfo;

  @NonNull
  public final TextView sheetInfoDebug;

  @NonNull
  public final TextView sheetInstagram;

  @NonNull
  public final TextView sheetLaunch;

  /**
   * The sheetLayout fields are the row containers. Each pairs with the sheetIcon and TextView
   * fields of the same suffix, such as sheetLayoutCopy with sheetIconCopy and sheetCopy, so a
   * caller that hides or shows a whole row acts on these.
   */
  @NonNull
  public final LinearLayout sheetLayoutBookmark;

  @NonNull
  public final LinearLayout sheetLayoutCopy;

  @NonNull
  public final LinearLayout sheetLayoutDebug;

  @NonNull
  public final LinearLayout sheetLayoutDelete;

  @NonNull
  public final LinearLayout sheetLayoutDownload;

  @NonNull
  public final LinearLayout sheetLayoutInfo;

  @NonNull
  public final LinearLayout sheetLayoutInstagram;

  @NonNull
  public final LinearLayout sheetLayoutLaunch;

  @NonNull
  public final LinearLayout sheetLayoutMove;

  @NonNull
  public final LinearLayout sheetLayoutPaste;

  @NonNull
  public final LinearLayout sheetLayoutRename;

  @NonNull
  public final LinearLayout sheetLayoutShareApp;

  @NonNull
  public final LinearLayout sheetLayoutShareUser;

  @NonNull
  public final LinearLayout sheetLayoutTag;

  @NonNull
  public final TextView sheetMove;

  @NonNull
  public final TextView sheetPaste;

  @NonNull
  public final TextView sheetRename;

  @NonNull
  public final TextView sheetShareApp;

  @NonNull
  public final TextView sheetShareUser;

  @NonNull
  public final TextView sheetTag;

  @NonNull
  public final TextView sheetTitle;

  @NonNull
  public final RelativeLayout sheetTitleLayout;

  private ViewBottomSheetBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomSheetLayout, @NonNull TextView copyFolder,
      @NonNull TextView copyTitle, @NonNull LinearLayout copyTitleLayout,
      @NonNull LinearLayout layoutNestedscroll, @NonNull NestedScrollView scroll,
      @NonNull TextView sheetBookmark, @NonNull ImageButton sheetBtnAbort,
      @NonNull ImageButton sheetBtnDelete, @NonNull ImageButton sheetBtnDownload,
      @NonNull ImageButton sheetBtnMore, @NonNull ImageButton sheetBtnNewFolder,
      @NonNull ImageButton sheetBtnPaste, @NonNull ImageButton sheetBtnSelect,
      @NonNull ImageButton sheetBtnTag, @NonNull TextView sheetCopy, @NonNull TextView sheetDelete,
      @NonNull View sheetDivider, @NonNull TextView sheetDownload,
      @NonNull TextView sheetFilename, @NonNull ImageView sheetIconBookmark,
      @NonNull ImageView sheetIconCopy, @NonNull ImageView sheetIconDebug,
      @NonNull ImageView sheetIconDelete, @NonNull ImageView sheetIconDownload,
      @NonNull ImageView sheetIconInfo, @NonNull ImageView sheetIconInstagram,
      @NonNull ImageView sheetIconLaunch, @NonNull ImageView sheetIconMove,
      @NonNull ImageView sheetIconPaste, @NonNull ImageView sheetIconRename,
      @NonNull ImageView sheetIconShareApp, @NonNull ImageView sheetIconShareUser,
      @NonNull ImageView sheetIconTag, @NonNull TextView sheetInfo,
      @NonNull TextView sheetInfoDebug, @NonNull TextView sheetInstagram,
      @NonNull TextView sheetLaunch, @NonNull LinearLayout sheetLayoutBookmark,
      @NonNull LinearLayout sheetLayoutCopy, @NonNull LinearLayout sheetLayoutDebug,
      @NonNull LinearLayout sheetLayoutDelete, @NonNull LinearLayout sheetLayoutDownload,
      @NonNull LinearLayout sheetLayoutInfo, @NonNull LinearLayout sheetLayoutInstagram,
      @NonNull LinearLayout sheetLayoutLaunch, @NonNull LinearLayout sheetLayoutMove,
      @NonNull LinearLayout sheetLayoutPaste, @NonNull LinearLayout sheetLayoutRename,
      @NonNull LinearLayout sheetLayoutShareApp, @NonNull LinearLayout sheetLayoutShareUser,
      @NonNull LinearLayout sheetLayoutTag, @NonNull TextView sheetMove,
      @NonNull TextView sheetPaste, @NonNull TextView sheetRename, @NonNull TextView sheetShareApp,
      @NonNull TextView sheetShareUser, @NonNull TextView sheetTag, @NonNull TextView sheetTitle,
      @NonNull RelativeLayout sheetTitleLayout) {
    // Plain reference copies with no further checks. The constructor relies entirely on bind
    // having passed its arguments in exactly the parameter order.
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.copyFolder = copyFolder;
    this.copyTitle = copyTitle;
    this.copyTitleLayout = copyTitleLayout;
    this.layoutNestedscroll = layoutNestedscroll;
    this.scroll = scroll;
    this.sheetBookmark = sheetBookmark;
    this.sheetBtnAbort = sheetBtnAbort;
    this.sheetBtnDelete = sheetBtnDelete;
    this.sheetBtnDownload = sheetBtnDownload;
    this.sheetBtnMore = sheetBtnMore;
    this.sheetBtnNewFolder = sheetBtnNewFolder;
    this.sheetBtnPaste = sheetBtnPaste;
    this.sheetBtnSelect = sheetBtnSelect;
    this.sheetBtnTag = sheetBtnTag;
    this.sheetCopy = sheetCopy;
    this.sheetDelete = sheetDelete;
    this.sheetDivider = sheetDivider;
    this.sheetDownload = sheetDownload;
    this.sheetFilename = sheetFilename;
    this.sheetIconBookmark = sheetIconBookmark;
    this.sheetIconCopy = sheetIconCopy;
    this.sheetIconDebug = sheetIconDebug;
    this.sheetIconDelete = sheetIconDelete;
    this.sheetIconDownload = sheetIconDownload;
    this.sheetIconInfo = sheetIconInfo;
    this.sheetIconInstagram = sheetIconInstagram;
    this.sheetIconLaunch = sheetIconLaunch;
    this.sheetIconMove = sheetIconMove;
    this.sheetIconPaste = sheetIconPaste;
    this.sheetIconRename = sheetIconRename;
    this.sheetIconShareApp = sheetIconShareApp;
    this.sheetIconShareUser = sheetIconShareUser;
    this.sheetIconTag = sheetIconTag;
    this.sheetInfo = sheetInfo;
    this.sheetInfoDebug = sheetInfoDebug;
    this.sheetInstagram = sheetInstagram;
    this.sheetLaunch = sheetLaunch;
    this.sheetLayoutBookmark = sheetLayoutBookmark;
    this.sheetLayoutCopy = sheetLayoutCopy;
    this.sheetLayoutDebug = sheetLayoutDebug;
    this.sheetLayoutDelete = sheetLayoutDelete;
    this.sheetLayoutDownload = sheetLayoutDownload;
    this.sheetLayoutInfo = sheetLayoutInfo;
    this.sheetLayoutInstagram = sheetLayoutInstagram;
    this.sheetLayoutLaunch = sheetLayoutLaunch;
    this.sheetLayoutMove = sheetLayoutMove;
    this.sheetLayoutPaste = sheetLayoutPaste;
    this.sheetLayoutRename = sheetLayoutRename;
    this.sheetLayoutShareApp = sheetLayoutShareApp;
    this.sheetLayoutShareUser = sheetLayoutShareUser;
    this.sheetLayoutTag = sheetLayoutTag;
    this.sheetMove = sheetMove;
    this.sheetPaste = sheetPaste;
    this.sheetRename = sheetRename;
    this.sheetShareApp = sheetShareApp;
    this.sheetShareUser = sheetShareUser;
    this.sheetTag = sheetTag;
    this.sheetTitle = sheetTitle;
    this.sheetTitleLayout = sheetTitleLayout;
  }

  /**
   * Gives the outermost view of the sheet. The ViewBinding contract expects this method, and
   * callers pass its result to the hosting container.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The object returned here is the same one held in bottomSheetLayout.
    return rootView;
  }

  /**
   * Convenience form with no parent. With a null parent, LayoutInflater cannot build layout params
   * for the root, so layout_ attributes on the root tag of the layout are not applied to the
   * result.
   */
  @NonNull
  public static ViewBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with attachToParent false, so the null parent is never touched.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because addView is called
   * on it directly. A null parent with true fails there with a NullPointerException before bind
   * runs.
   */
  @NonNull
  public static ViewBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when the caller asked to attach. With true,
    // LayoutInflater would return the parent instead of the inflated root, and bind would then
    // cast the parent to RelativeLayout and search the wrong tree. Passing the parent still lets
    // the root get layout params sized for that parent.
    View root = inflater.inflate(R.layout.view_bottom_sheet, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout root while still giving
    // the same end result as an attached inflate.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any required view that is absent makes bind throw. In that case nothing is returned,
    // although the root may already have been added to parent.
    return bind(root);
  }

  /**
   * Takes an already inflated view tree and resolves every field. The argument must be the root of
   * this layout, or at least a RelativeLayout whose descendants carry all the listed ids.
   */
  @NonNull
  public static ViewBottomSheetBinding bind(@NonNull View rootView) {
    // Holds the id currently being searched. It is declared outside the labeled block so the code
    // after the block still knows which lookup failed.
    int id;
    // Each failed lookup breaks out of this block, which skips the return and falls through to the
    // exception below. The id variable is left set to the resource that was missing.
    missingId: {
      // A root that is not a RelativeLayout raises ClassCastException here, before any child
      // lookup.
      RelativeLayout bottomSheetLayout = (RelativeLayout) rootView;

      // The lookups run in alphabetical order of field name, not in layout order. When several
      // views are missing, only the first one in this sequence is reported.
      id = R.id.copy_folder;
      // findChildViewById returns null when no view with this id exists below rootView. Each such
      // null leads straight to the labeled break.
      TextView copyFolder = ViewBindings.findChildViewById(rootView, id);
      if (copyFolder == null) {
        break missingId;
      }

      id = R.id.copy_title;
      TextView copyTitle = ViewBindings.findChildViewById(rootView, id);
      if (copyTitle == null) {
        break missingId;
      }

      id = R.id.copy_title_layout;
      LinearLayout copyTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (copyTitleLayout == null) {
        break missingId;
      }

      id = R.id.layout_nestedscroll;
      LinearLayout layoutNestedscroll = ViewBindings.findChildViewById(rootView, id);
      if (layoutNestedscroll == null) {
        break missingId;
      }

      // Same pattern as the other lookups. The generic return type is cast to NestedScrollView on
      // assignment.
      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.sheet_bookmark;
      TextView sheetBookmark = ViewBindings.findChildViewById(rootView, id);
      if (sheetBookmark == null) {
        break missingId;
      }

      id = R.id.sheet_btn_abort;
      ImageButton sheetBtnAbort = ViewBindings.findChildViewById(rootView, id);
      if (sheetBtnAbort == null) {
        break missingId;
      }

      id = R.id.sheet_btn_delete;
      ImageButton sheetBtnDelete = ViewBindings.findChildViewById(rootView, id);
      if (sheetBtnDelete == null) {
        break missingId;
      }

      id = R.id.sheet_btn_download;
      ImageButton sheetBtnDownload = ViewBindings.findChildViewById(rootView, id);
      if (sheetBtnDownload == null) {
        break missingId;
      }

      id = R.id.sheet_btn_more;
      ImageButton sheetBtnMore = ViewBindings.findChildViewById(rootView, id);
      if (sheetBtnMore == null) {
        break missingId;
      }

      id = R.id.sheet_btn_new_folder;
      ImageButton sheetBtnNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (sheetBtnNewFolder == null) {
        break missingId;
      }

      id = R.id.sheet_btn_paste;
      ImageButton sheetBtnPaste = ViewBindings.findChildViewById(rootView, id);
      if (sheetBtnPaste == null) {
        break missingId;
      }

      id = R.id.sheet_btn_select;
      ImageButton sheetBtnSelect = ViewBindings.findChildViewById(rootView, id);
      if (sheetBtnSelect == null) {
        break missingId;
      }

      id = R.id.sheet_btn_tag;
      ImageButton sheetBtnTag = ViewBindings.findChildViewById(rootView, id);
      if (sheetBtnTag == null) {
        break missingId;
      }

      id = R.id.sheet_copy;
      TextView sheetCopy = ViewBindings.findChildViewById(rootView, id);
      if (sheetCopy == null) {
        break missingId;
      }

      id = R.id.sheet_delete;
      TextView sheetDelete = ViewBindings.findChildViewById(rootView, id);
      if (sheetDelete == null) {
        break missingId;
      }

      // The one lookup typed as View. It succeeds for any view with this id, whatever its class.
      id = R.id.sheet_divider;
      View sheetDivider = ViewBindings.findChildViewById(rootView, id);
      if (sheetDivider == null) {
        break missingId;
      }

      id = R.id.sheet_download;
      TextView sheetDownload = ViewBindings.findChildViewById(rootView, id);
      if (sheetDownload == null) {
        break missingId;
      }

      id = R.id.sheet_filename;
      TextView sheetFilename = ViewBindings.findChildViewById(rootView, id);
      if (sheetFilename == null) {
        break missingId;
      }

      id = R.id.sheet_icon_bookmark;
      ImageView sheetIconBookmark = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconBookmark == null) {
        break missingId;
      }

      id = R.id.sheet_icon_copy;
      ImageView sheetIconCopy = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconCopy == null) {
        break missingId;
      }

      id = R.id.sheet_icon_debug;
      ImageView sheetIconDebug = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconDebug == null) {
        break missingId;
      }

      id = R.id.sheet_icon_delete;
      ImageView sheetIconDelete = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconDelete == null) {
        break missingId;
      }

      id = R.id.sheet_icon_download;
      ImageView sheetIconDownload = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconDownload == null) {
        break missingId;
      }

      id = R.id.sheet_icon_info;
      ImageView sheetIconInfo = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconInfo == null) {
        break missingId;
      }

      id = R.id.sheet_icon_instagram;
      ImageView sheetIconInstagram = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconInstagram == null) {
        break missingId;
      }

      id = R.id.sheet_icon_launch;
      ImageView sheetIconLaunch = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconLaunch == null) {
        break missingId;
      }

      id = R.id.sheet_icon_move;
      ImageView sheetIconMove = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconMove == null) {
        break missingId;
      }

      id = R.id.sheet_icon_paste;
      ImageView sheetIconPaste = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconPaste == null) {
        break missingId;
      }

      id = R.id.sheet_icon_rename;
      ImageView sheetIconRename = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconRename == null) {
        break missingId;
      }

      id = R.id.sheet_icon_share_app;
      ImageView sheetIconShareApp = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconShareApp == null) {
        break missingId;
      }

      id = R.id.sheet_icon_share_user;
      ImageView sheetIconShareUser = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconShareUser == null) {
        break missingId;
      }

      id = R.id.sheet_icon_tag;
      ImageView sheetIconTag = ViewBindings.findChildViewById(rootView, id);
      if (sheetIconTag == null) {
        break missingId;
      }

      id = R.id.sheet_info;
      TextView sheetInfo = ViewBindings.findChildViewById(rootView, id);
      if (sheetInfo == null) {
        break missingId;
      }

      id = R.id.sheet_info_debug;
      TextView sheetInfoDebug = ViewBindings.findChildViewById(rootView, id);
      if (sheetInfoDebug == null) {
        break missingId;
      }

      id = R.id.sheet_instagram;
      TextView sheetInstagram = ViewBindings.findChildViewById(rootView, id);
      if (sheetInstagram == null) {
        break missingId;
      }

      id = R.id.sheet_launch;
      TextView sheetLaunch = ViewBindings.findChildViewById(rootView, id);
      if (sheetLaunch == null) {
        break missingId;
      }

      // The row containers are checked only after all icons and labels. A layout missing both a
      // row and its label therefore reports the label first.
      id = R.id.sheet_layout_bookmark;
      LinearLayout sheetLayoutBookmark = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutBookmark == null) {
        break missingId;
      }

      id = R.id.sheet_layout_copy;
      LinearLayout sheetLayoutCopy = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutCopy == null) {
        break missingId;
      }

      id = R.id.sheet_layout_debug;
      LinearLayout sheetLayoutDebug = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutDebug == null) {
        break missingId;
      }

      id = R.id.sheet_layout_delete;
      LinearLayout sheetLayoutDelete = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutDelete == null) {
        break missingId;
      }

      id = R.id.sheet_layout_download;
      LinearLayout sheetLayoutDownload = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutDownload == null) {
        break missingId;
      }

      id = R.id.sheet_layout_info;
      LinearLayout sheetLayoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutInfo == null) {
        break missingId;
      }

      id = R.id.sheet_layout_instagram;
      LinearLayout sheetLayoutInstagram = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutInstagram == null) {
        break missingId;
      }

      id = R.id.sheet_layout_launch;
      LinearLayout sheetLayoutLaunch = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutLaunch == null) {
        break missingId;
      }

      id = R.id.sheet_layout_move;
      LinearLayout sheetLayoutMove = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutMove == null) {
        break missingId;
      }

      id = R.id.sheet_layout_paste;
      LinearLayout sheetLayoutPaste = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutPaste == null) {
        break missingId;
      }

      id = R.id.sheet_layout_rename;
      LinearLayout sheetLayoutRename = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutRename == null) {
        break missingId;
      }

      id = R.id.sheet_layout_share_app;
      LinearLayout sheetLayoutShareApp = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutShareApp == null) {
        break missingId;
      }

      id = R.id.sheet_layout_share_user;
      LinearLayout sheetLayoutShareUser = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutShareUser == null) {
        break missingId;
      }

      id = R.id.sheet_layout_tag;
      LinearLayout sheetLayoutTag = ViewBindings.findChildViewById(rootView, id);
      if (sheetLayoutTag == null) {
        break missingId;
      }

      id = R.id.sheet_move;
      TextView sheetMove = ViewBindings.findChildViewById(rootView, id);
      if (sheetMove == null) {
        break missingId;
      }

      id = R.id.sheet_paste;
      TextView sheetPaste = ViewBindings.findChildViewById(rootView, id);
      if (sheetPaste == null) {
        break missingId;
      }

      id = R.id.sheet_rename;
      TextView sheetRename = ViewBindings.findChildViewById(rootView, id);
      if (sheetRename == null) {
        break missingId;
      }

      id = R.id.sheet_share_app;
      TextView sheetShareApp = ViewBindings.findChildViewById(rootView, id);
      if (sheetShareApp == null) {
        break missingId;
      }

      id = R.id.sheet_share_user;
      TextView sheetShareUser = ViewBindings.findChildViewById(rootView, id);
      if (sheetShareUser == null) {
        break missingId;
      }

      id = R.id.sheet_tag;
      TextView sheetTag = ViewBindings.findChildViewById(rootView, id);
      if (sheetTag == null) {
        break missingId;
      }

      id = R.id.sheet_title;
      TextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means all 59 child ids were found.
      id = R.id.sheet_title_layout;
      RelativeLayout sheetTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitleLayout == null) {
        break missingId;
      }

      // The arguments go to the constructor strictly by position. Many neighbours share a type,
      // such as the TextViews sheetMove, sheetPaste and sheetRename, so swapping two of them would
      // still compile but bind each field to the wrong view. rootView and bottomSheetLayout are
      // the same view passed twice.
      return new ViewBottomSheetBinding((RelativeLayout) rootView, bottomSheetLayout, copyFolder,
          copyTitle, copyTitleLayout, layoutNestedscroll, scroll, sheetBookmark, sheetBtnAbort,
          sheetBtnDelete, sheetBtnDownload, sheetBtnMore, sheetBtnNewFolder, sheetBtnPaste,
          sheetBtnSelect, sheetBtnTag, sheetCopy, sheetDelete, sheetDivider, sheetDownload,
          sheetFilename, sheetIconBookmark, sheetIconCopy, sheetIconDebug, sheetIconDelete,
          sheetIconDownload, sheetIconInfo, sheetIconInstagram, sheetIconLaunch, sheetIconMove,
          sheetIconPaste, sheetIconRename, sheetIconShareApp, sheetIconShareUser, sheetIconTag,
          sheetInfo, sheetInfoDebug, sheetInstagram, sheetLaunch, sheetLayoutBookmark,
          sheetLayoutCopy, sheetLayoutDebug, sheetLayoutDelete, sheetLayoutDownload, sheetLayoutInfo,
          sheetLayoutInstagram, sheetLayoutLaunch, sheetLayoutMove, sheetLayoutPaste,
          sheetLayoutRename, sheetLayoutShareApp, sheetLayoutShareUser, sheetLayoutTag, sheetMove,
          sheetPaste, sheetRename, sheetShareApp, sheetShareUser, sheetTag, sheetTitle,
          sheetTitleLayout);
    }
    // Reached only through a break, with id holding the failed resource. getResourceName turns the
    // number into its full name. For example, a missing sheet_paste yields
    // "<package>:id/sheet_paste".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException keeps the @NonNull contract of the fields: the caller gets no binding
    // at all rather than one with null views. The message names the first missing id only.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
