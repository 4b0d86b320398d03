/*
 * Declares a typed handle over the notify_fragment layout. It holds an empty-list message, the
 * notification RecyclerView and a SwipeRefreshLayout, plus a bindable slot for a NotifyViewModel.
 * The static inflate and bind factories all go through ViewDataBinding, which returns the concrete
 * subclass. That subclass stores the model given to setViewModel and drives these views from it.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.notify.NotifyViewModel;

public abstract class NotifyFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyMsg;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final SwipeRefreshLayout mySwipeRefreshLayout;

  /**
   * Set only through setViewModel; getViewModel returns it unchanged and reads null before any
   * model is set.
   */
  @Bindable
  protected NotifyViewModel mViewModel;

  protected NotifyFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyMsg, RecyclerView list, SwipeRefreshLayout mySwipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyMsg = emptyMsg;
    this.list = list;
    this.mySwipeRefreshLayout = mySwipeRefreshLayout;
  }

  /**
   * Implementations store the model, mark it dirty and schedule a rebind that touches every bound
   * view.
   */
  public abstract void setViewModel(@Nullable NotifyViewModel viewModel);

  @Nullable
  public NotifyViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static NotifyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component held by DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NotifyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot false returns the view unattached; root then only lends layout parameters.
    return ViewDataBinding.<NotifyFragmentBinding>inflateInternal(inflater, R.layout.notify_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static NotifyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NotifyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view is not attached and gets no layout parameters from a
    // container.
    return ViewDataBinding.<NotifyFragmentBinding>inflateInternal(inflater, R.layout.notify_fragment, null, false, component);
  }

  public static NotifyFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NotifyFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id given here, not the view, decides which binding is built, so the view must
    // come from notify_fragment.
    return (NotifyFragmentBinding)bind(component, view, R.layout.notify_fragment);
  }
}
