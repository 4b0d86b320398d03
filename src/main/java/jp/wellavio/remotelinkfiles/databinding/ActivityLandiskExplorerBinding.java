/*
 * Binds the explorer screen's layout to typed fields. inflate builds the view tree, bind checks
 * each required id in a fixed order and hands the found views to the private constructor, and
 * getRoot returns the top view. An instance exists only when every lookup has succeeded. A missing
 * view ends the lookup at the first gap, and the error names that view's resource.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.FileOperationBottomSheet;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.LandiskExplorerToolbar;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.MusicBottomSheet;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.ShowModeSwitch;

/**
 * Binding for activity_landisk_explorer. drawer is the root itself; every other field is a
 * required child, so bind throws before construction if one is absent.
 */
public final class ActivityLandiskExplorerBinding implements ViewBinding {
  /**
   * The same object as drawer; it is kept separately to serve getRoot.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final FrameLayout directoryContainer;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final LandiskExplorerToolbar explorerToolbar;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final FrameLayout musicBottomSheet;

  @NonNull
  public final MusicBottomSheet musicSheet;

  @NonNull
  public final NavigationView navigationDrawer;

  @NonNull
  public final FileOperationBottomSheet operationSheet;

  @NonNull
  public final FrameLayout operationSheetLayout;

  @NonNull
  public final ShowModeSwitch showModeSwitch;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private: instances come only from bind, after each lookup has succeeded.
   */
  private ActivityLandiskExplorerBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarLayout appBar,
      @NonNull CoordinatorLayout coordinator,
      @NonNull FrameLayout directoryContainer,
      @NonNull DrawerLayout drawer,
      @NonNull LandiskExplorerToolbar explorerToolbar,
      @NonNull FloatingActionButton fabAdd,
      @NonNull FrameLayout musicBottomSheet,
      @NonNull MusicBottomSheet musicSheet,
      @NonNull NavigationView navigationDrawer,
      @NonNull FileOperationBottomSheet operationSheet,
      @NonNull FrameLayout operationSheetLayout,
      @NonNull ShowModeSwitch showModeSwitch,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coordinator = coordinator;
    this.directoryContainer = directoryContainer;
    this.drawer = drawer;
    this.explorerToolbar = explorerToolbar;
    this.fabAdd = fabAdd;
    this.musicBottomSheet = musicBottomSheet;
    this.musicSheet = musicSheet;
    this.navigationDrawer = navigationDrawer;
    this.operationSheet = operationSheet;
    this.operationSheetLayout = operationSheetLayout;
    this.showModeSwitch = showModeSwitch;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLandiskExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLandiskExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater take layout params from it, while the
    // adding is left to the next step.
    View root = inflater.inflate(R.layout.activity_landisk_explorer, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLandiskExplorerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Any break jumps past the constructor call to the error code below. Control cannot fall out
    // of the block normally, because the block ends in a return.
    missingId: {
      id = R.id.app_bar;
      // Searches only the root's descendants. Since app_bar is checked first, when several views
      // are missing the error names the earliest one in this order.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.coordinator;
      // The lookup finds a view at any depth below the root, not only among its direct children.
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = R.id.directory_container;
      FrameLayout directoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (directoryContainer == null) {
        break missingId;
      }

      // The drawer is the root view itself, so it is cast rather than searched for, and id is left
      // unchanged. bind therefore needs a DrawerLayout root, or this cast throws
      // ClassCastException.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.explorer_toolbar;
      LandiskExplorerToolbar explorerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (explorerToolbar == null) {
        break missingId;
      }

      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.music_bottom_sheet;
      FrameLayout musicBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (musicBottomSheet == null) {
        break missingId;
      }

      id = R.id.music_sheet;
      MusicBottomSheet musicSheet = ViewBindings.findChildViewById(rootView, id);
      if (musicSheet == null) {
        break missingId;
      }

      id = R.id.navigation_drawer;
      NavigationView navigationDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawer == null) {
        break missingId;
      }

      id = R.id.operation_sheet;
      // An id may match a view of another type; the assignment to FileOperationBottomSheet would
      // then throw ClassCastException.
      FileOperationBottomSheet operationSheet = ViewBindings.findChildViewById(rootView, id);
      if (operationSheet == null) {
        break missingId;
      }

      id = R.id.operation_sheet_layout;
      FrameLayout operationSheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationSheetLayout == null) {
        break missingId;
      }

      id = R.id.show_mode_switch;
      ShowModeSwitch showModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showModeSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as drawer, through the same cast.
      return new ActivityLandiskExplorerBinding((DrawerLayout) rootView, appBar, coordinator,
          directoryContainer, drawer, explorerToolbar, fabAdd, musicBottomSheet, musicSheet,
          navigationDrawer, operationSheet, operationSheetLayout, showModeSwitch, toolbar);
    }
    // getResourceName gives the full package:type/entry form, e.g.
    // jp.wellavio.remotelinkfiles:id/fab_add when fab_add is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown as a NullPointerException carrying that name, and no binding is
    // created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
