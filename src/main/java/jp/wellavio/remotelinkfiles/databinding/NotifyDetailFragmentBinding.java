/*
 * Declares a typed handle over the notify_detail_fragment layout. It holds three text views (date,
 * detail and title) and a bindable slot for a NotifyDetailViewModel. Every static inflate and bind
 * factory goes through ViewDataBinding, which returns the concrete subclass. That subclass stores
 * the model and pushes its values into the views, so callers inflate or bind first and then call
 * setViewModel.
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

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.notify.NotifyDetailViewModel;

public abstract class NotifyDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView date;

  @NonNull
  public final TextView detail;

  @NonNull
  public final TextView title;

  /**
   * Holds the model last handed to setViewModel; getViewModel only returns this field, so it reads
   * null until a model is set.
   */
  @Bindable
  protected NotifyDetailViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable slots to track; the three views
   * arrive already looked up from the layout.
   */
  protected NotifyDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView date, TextView detail, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.date = date;
    this.detail = detail;
    this.title = title;
  }

  /**
   * The concrete subclass stores the model, marks it dirty and schedules a rebind; here only the
   * contract is declared.
   */
  public abstract void setViewModel(@Nullable NotifyDetailViewModel viewModel);

  @Nullable
  public NotifyDetailViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static NotifyDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component held by DataBindingUtil, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NotifyDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated view comes back unattached, and root only supplies
    // layout parameters.
    return ViewDataBinding.<NotifyDetailFragmentBinding>inflateInternal(inflater, R.layout.notify_detail_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static NotifyDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NotifyDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<NotifyDetailFragmentBinding>inflateInternal(inflater, R.layout.notify_detail_fragment, null, false, component);
  }

  public static NotifyDetailFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NotifyDetailFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id passed here, not the view, decides which binding is built, so the view must
    // have been inflated from notify_detail_fragment.
    return (NotifyDetailFragmentBinding)bind(component, view, R.layout.notify_detail_fragment);
  }
}
