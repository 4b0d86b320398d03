/*
 * Declares the holder for a notification row that is bound through data binding. Its four view
 * fields are filled by the subclass constructor from the mapped views. Two bindable variables, an
 * item and a click function, are stored in protected fields that the subclass setters write. The
 * static inflate and bind methods delegate to ViewDataBinding using the list_item_notify layout,
 * which picks the concrete implementation, so callers never construct one directly.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue;

import kotlin.jvm.functions.Function1;

public abstract class ListItemNotifyBinding extends ViewDataBinding {
  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView info;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView title;

  /**
   * Row data. It is written only through setItem, which also marks the binding dirty; writing the
   * field directly would not refresh the views.
   */
  @Bindable
  protected UserSettingValue mItem;

  /**
   * Raw Function1 that is called with the current item when the row is clicked.
   */
  @Bindable
  protected Function1 mOnClickListener;

  protected ListItemNotifyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView date, ImageView info, TextView msg, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.date = date;
    this.info = info;
    this.msg = msg;
    this.title = title;
  }

  /**
   * Implemented by the subclass, which stores the value, marks the item dirty and requests a
   * rebind.
   */
  public abstract void setItem(@Nullable UserSettingValue item);

  @Nullable
  public UserSettingValue getItem() {
    return mItem;
  }

  public abstract void setOnClickListener(@Nullable Function1 onClickListener);

  @Nullable
  public Function1 getOnClickListener() {
    return mOnClickListener;
  }

  @NonNull
  public static ListItemNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent, which DataBindingUtil lets the app
    // install.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemNotifyBinding>inflateInternal(inflater, R.layout.list_item_notify, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemNotifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and no attach, so the view comes back detached.
    return ViewDataBinding.<ListItemNotifyBinding>inflateInternal(inflater, R.layout.list_item_notify, null, false, component);
  }

  public static ListItemNotifyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemNotifyBinding bind(@NonNull View view, @Nullable Object component) {
    // Picks the binding class from the layout id and casts it; the view must come from
    // list_item_notify.
    return (ListItemNotifyBinding)bind(component, view, R.layout.list_item_notify);
  }
}
