/*
 * Binds the login layout, rooted in a RelativeLayout, to typed fields for the device list, the add
 * button and its label and wrapper layout. inflate creates the tree and passes it to bind. bind
 * looks up all four children in order and throws naming the first absent one. Only bind calls the
 * private constructor.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.wellavio.remotelinkfiles.R;

/**
 * View binding for fragment_login.
 */
public final class FragmentLoginBinding implements ViewBinding {
  /**
   * This is exposed only through getRoot, typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView devList;

  @NonNull
  public final FloatingActionButton fabAdd;

  /**
   * fabAddDetail is a separate TextView from the FloatingActionButton, and fabAddLayout is found
   * as its own required view.
   */
  @NonNull
  public final TextView fabAddDetail;

  @NonNull
  public final LinearLayout fabAddLayout;

  private FragmentLoginBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView devList,
      @NonNull FloatingActionButton fabAdd, @NonNull TextView fabAddDetail,
      @NonNull LinearLayout fabAddLayout) {
    this.rootView = rootView;
    this.devList = devList;
    this.fabAdd = fabAdd;
    this.fabAddDetail = fabAddDetail;
    this.fabAddLayout = fabAddLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the tree is returned unattached, and the root's layout_ attributes get no
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes LayoutParams but does not receive the view; the addView below attaches it,
    // and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run dev_list, fab_add, fab_add_detail, fab_add_layout; the first missing one is
      // the one reported.
      id = R.id.dev_list;
      RecyclerView devList = ViewBindings.findChildViewById(rootView, id);
      if (devList == null) {
        break missingId;
      }

      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.fab_add_detail;
      TextView fabAddDetail = ViewBindings.findChildViewById(rootView, id);
      if (fabAddDetail == null) {
        break missingId;
      }

      id = R.id.fab_add_layout;
      LinearLayout fabAddLayout = ViewBindings.findChildViewById(rootView, id);
      if (fabAddLayout == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all four lookups succeed; a root of another
      // type throws ClassCastException at this point.
      return new FragmentLoginBinding((RelativeLayout) rootView, devList, fabAdd, fabAddDetail,
          fabAddLayout);
    }
    // For example, with only fab_add_layout absent, id still holds R.id.fab_add_layout and the
    // message ends in id/fab_add_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
