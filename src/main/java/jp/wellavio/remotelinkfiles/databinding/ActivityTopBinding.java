/*
 * Binds the top-level screen, whose root is a navigation DrawerLayout, to typed fields for the
 * content container, logo, navigation view and toolbar. inflate builds the tree and passes its
 * root to bind. bind finds each required child or throws naming the first one it could not find.
 * Only bind calls the private constructor.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import jp.wellavio.remotelinkfiles.R;

/**
 * View binding for activity_top. The root DrawerLayout doubles as drawer.
 */
public final class ActivityTopBinding implements ViewBinding {
  /**
   * rootView and drawer hold the same DrawerLayout, so either can be used to open or close the
   * drawer.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final NavigationView navigationDrawer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityTopBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout container,
      @NonNull DrawerLayout drawer, @NonNull ImageView logo,
      @NonNull NavigationView navigationDrawer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.drawer = drawer;
    this.logo = logo;
    this.navigationDrawer = navigationDrawer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTopBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the tree is returned unattached, and the root's layout_ attributes
    // produce no LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build LayoutParams. Attaching happens in the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTopBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById searches below the root, so the root itself is never matched. That is
      // why drawer is taken by a cast rather than a lookup.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // This cast cannot be reported missing; a root that is not a DrawerLayout throws
      // ClassCastException here instead.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.navigation_drawer;
      NavigationView navigationDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityTopBinding((DrawerLayout) rootView, container, drawer, logo,
          navigationDrawer, toolbar);
    }
    // For example, if container and logo are found but navigation_drawer is not, id still holds
    // that id and the message ends in id/navigation_drawer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
