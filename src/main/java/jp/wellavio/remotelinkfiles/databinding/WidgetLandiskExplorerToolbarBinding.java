/*
 * Holds typed references to a toolbar layout's title, its menu container and its three menu
 * buttons, so callers avoid repeated id lookups. An instance comes either from inflate, which
 * builds the layout and then hands the new view to bind, or from bind called directly on a view
 * that already holds this layout. bind resolves every required child at once and fails at once if
 * any is absent. getRoot returns the RelativeLayout the binding was built on.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

public final class WidgetLandiskExplorerToolbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout menuLayout;

  @NonNull
  public final Button toolbarMenuCheck;

  @NonNull
  public final ImageButton toolbarMenuMore;

  @NonNull
  public final Button toolbarMenuSelect;

  @NonNull
  public final TextView toolbarTitle;

  private WidgetLandiskExplorerToolbarBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout menuLayout, @NonNull Button toolbarMenuCheck,
      @NonNull ImageButton toolbarMenuMore, @NonNull Button toolbarMenuSelect,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.menuLayout = menuLayout;
    this.toolbarMenuCheck = toolbarMenuCheck;
    this.toolbarMenuMore = toolbarMenuMore;
    this.toolbarMenuSelect = toolbarMenuSelect;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetLandiskExplorerToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetLandiskExplorerToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to derive layout parameters; attaching is left to the explicit
    // addView below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_landisk_explorer_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetLandiskExplorerToolbarBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Each id is stored before its lookup, so a null result leaves id naming that view; e.g. if
      // menu_layout and toolbar_menu_check are found but toolbar_menu_more is not, the exception
      // names toolbar_menu_more.
      id = R.id.menu_layout;
      LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_menu_check;
      Button toolbarMenuCheck = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMenuCheck == null) {
        break missingId;
      }

      id = R.id.toolbar_menu_more;
      ImageButton toolbarMenuMore = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMenuMore == null) {
        break missingId;
      }

      id = R.id.toolbar_menu_select;
      Button toolbarMenuSelect = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMenuSelect == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other view type throws ClassCastException here,
      // after all five children were already found.
      return new WidgetLandiskExplorerToolbarBinding((RelativeLayout) rootView, menuLayout,
          toolbarMenuCheck, toolbarMenuMore, toolbarMenuSelect, toolbarTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the message names
    // the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
