/*
 * Assigns the fragment's device list, add button, its detail text and the layout holding them from
 * the given view, then clears the four fields on unbind. Each constructor lookup throws when its
 * id is missing or the view has another type, and unbind throws if it runs again.
 */
package jp.wellavio.remotelinkfiles.ui.top.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.wellavio.remotelinkfiles.R;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    target.devList = Utils.findRequiredViewAsType(source, R.id.dev_list, "field 'devList'", RecyclerView.class);
    target.fabAdd = Utils.findRequiredViewAsType(source, R.id.fab_add, "field 'fabAdd'", FloatingActionButton.class);
    // fab_add_detail is bound as a TextView, not a button, so the layout must hold a TextView
    // under that id.
    target.fabAddDetail = Utils.findRequiredViewAsType(source, R.id.fab_add_detail, "field 'fabAddDetail'", TextView.class);
    target.fabAddLayout = Utils.findRequiredViewAsType(source, R.id.fab_add_layout, "field 'fabAddLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.devList = null;
    target.fabAdd = null;
    target.fabAddDetail = null;
    target.fabAddLayout = null;
  }
}
