/*
 * View-binding holder for the activity_exif layout, whose root is a LinearLayout. inflate creates
 * the view tree without attaching it, adds it to the parent only when attachToParent is true, and
 * calls bind. bind looks up seven required child views by id in a fixed order and builds the
 * binding only when every one is found. Otherwise it throws NullPointerException naming the first
 * missing id.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.wellavio.remotelinkfiles.R;

/**
 * ActivityExifBindingクラス
 */
public final class ActivityExifBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final RelativeLayout emptyLayout;

  @NonNull
  public final TextView emptyMsg;

  @NonNull
  public final RecyclerView exif;

  @NonNull
  public final FrameLayout mapLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityExifBinding(@NonNull LinearLayout rootView, @NonNull ImageView emptyIcon,
      @NonNull RelativeLayout emptyLayout, @NonNull TextView emptyMsg,
      @NonNull RecyclerView exif, @NonNull FrameLayout mapLayout, @NonNull ScrollView scrollView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyIcon = emptyIcon;
    this.emptyLayout = emptyLayout;
    this.emptyMsg = emptyMsg;
    this.exif = exif;
    this.mapLayout = mapLayout;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExifBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying the parent while passing false gives the root layout parameters from that parent
    // without adding it; the add happens next, and only on request.
    View root = inflater.inflate(R.layout.activity_exif, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExifBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order empty_icon, empty_layout, empty_msg, exif, map_layout, scrollView,
    // toolbar. id is assigned before each one, so a break reports the lookup that failed.
    missingId: {
      id = R.id.empty_icon;
      // A null result from findChildViewById means the id was not found under the root, and that
      // null is what triggers the break.
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      RelativeLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.empty_msg;
      TextView emptyMsg = ViewBindings.findChildViewById(rootView, id);
      if (emptyMsg == null) {
        break missingId;
      }

      id = R.id.exif;
      RecyclerView exif = ViewBindings.findChildViewById(rootView, id);
      if (exif == null) {
        break missingId;
      }

      id = R.id.map_layout;
      FrameLayout mapLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. Every field except the root is a looked-up
      // child, and no field reuses the root view.
      return new ActivityExifBinding((LinearLayout) rootView, emptyIcon, emptyLayout, emptyMsg,
          exif, mapLayout, scrollView, toolbar);
    }
    // getResourceName converts the failing numeric id into its readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
