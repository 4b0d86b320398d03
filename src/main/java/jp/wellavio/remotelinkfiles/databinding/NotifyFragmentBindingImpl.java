/*
 * Drives the notification list screen from a NotifyViewModel. The notifylList LiveData supplies
 * the RecyclerView items and decides whether the list or the empty message shows. nasName feeds a
 * header decoration on the list, isRoading drives the refresh spinner, and a pull to refresh calls
 * the model's onRefresh. Changes are tracked as dirty bits in one long: 0x1, 0x2 and 0x4 for the
 * three LiveData, 0x8 for a new model and 0x10 for a full refresh. Setters and LiveData callbacks
 * raise bits and schedule a rebind, and executeBindings takes and clears them under the instance
 * lock before updating only the views whose inputs changed.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public class NotifyFragmentBindingImpl extends NotifyFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private OnRefreshListenerImpl mViewModelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener;

    public NotifyFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 bound views: the ConstraintLayout root at index 0, the SwipeRefreshLayout at 1, the
        // RecyclerView at 2 and the empty message at 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NotifyFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of LiveData slots watched: the list, nasName and isRoading.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]
            );
        this.emptyMsg.setTag(null);
        this.list.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mySwipeRefreshLayout.setTag(null);
        setRootTag(root);
        // The first bind runs even without a model; it leaves the list visible, the message gone,
        // refreshing off and no refresh listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwriting instead of ORing is enough because 0x10 sits in every mask below
                // (0x19, 0x1a, 0x18, 0x1c).
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 3, the one also passed to notifyPropertyChanged, is accepted; any other id
        // returns false.
        if (3 == variableId) {
            setViewModel((jp.wellavio.remotelinkfiles.ui.notify.NotifyViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable jp.wellavio.remotelinkfiles.ui.notify.NotifyViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 is in every mask, so a new model re-reads all three LiveData and rebinds the
            // refresh listener to it.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the slot passed to updateLiveDataRegistration: 0 for the list, 1
        // for nasName, 2 for isRoading.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNotifylList((androidx.lifecycle.MutableLiveData<java.util.List<jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue>>) object, fieldId);
            case 1 :
                return onChangeViewModelNasName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelIsRoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelNotifylList(androidx.lifecycle.MutableLiveData<java.util.List<jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue>> ViewModelNotifylList, int fieldId) {
        // Only fieldId 0, a whole-value change, raises bit 0x1 and asks for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNasName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNasName, int fieldId) {
        // Same rule, raising bit 0x2 for nasName.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsRoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsRoading, int fieldId) {
        // Same rule, raising bit 0x4 for isRoading.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing together under the lock means a change landing mid-bind sets new
        // bits and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.util.List<jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue>> viewModelNotifylList = null;
        boolean viewModelIsRoadingGetValueViewDataBindingSafeUnbox = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNasName = null;
        int viewModelNotifylListListVisibility = 0;
        boolean viewModelNotifylListGetValueIsEmpty = false;
        java.lang.Boolean viewModelIsRoadingGetValue = null;
        jp.wellavio.remotelinkfiles.ui.notify.NotifyViewModel viewModel = mViewModel;
        java.lang.String viewModelNasNameGetValue = null;
        int viewModelNotifylListEmptyMsgVisibility = 0;
        java.util.List<jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue> viewModelNotifylListGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsRoading = null;
        OnRefreshListenerImpl viewModelOnRefreshListener = null;

        // 0x1f covers bits 0 to 4, so nothing is read when none of them is set.
        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x19 is the list (0x1), model (0x8) and full refresh (0x10).
            if ((dirtyFlags & 0x19L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.notifylList
                        viewModelNotifylList = viewModel.getNotifylList();
                    }
                    // Moves the slot-0 observer to the current list LiveData, or drops it when
                    // there is none.
                    updateLiveDataRegistration(0, viewModelNotifylList);
                    if (viewModelNotifylList != null) {
                        // read viewModel.notifylList.getValue()
                        viewModelNotifylListGetValue = viewModelNotifylList.getValue();
                    }
                    // A null model, LiveData or list leaves isEmpty false, so the list shows and
                    // the message hides; only a present, empty list shows the message.
                    if (viewModelNotifylListGetValue != null) {
                        // read viewModel.notifylList.getValue().isEmpty()
                        viewModelNotifylListGetValueIsEmpty = viewModelNotifylListGetValue.isEmpty();
                    }
                    if((dirtyFlags & 0x19L) != 0) {
                        if(viewModelNotifylListGetValueIsEmpty) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                        }
                        else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                        }
                    }
                    // the empty message is shown only when the list is empty, the list otherwise
                    viewModelNotifylListEmptyMsgVisibility = ((viewModelNotifylListGetValueIsEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // GONE rather than INVISIBLE, so whichever view is hidden takes no layout
                    // space.
                    viewModelNotifylListListVisibility = ((viewModelNotifylListGetValueIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0x1a is nasName (0x2), model and full refresh.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.nasName
                        viewModelNasName = viewModel.getNasName();
                    }
                    updateLiveDataRegistration(1, viewModelNasName);
                    if (viewModelNasName != null) {
                        // read viewModel.nasName.getValue()
                        viewModelNasNameGetValue = viewModelNasName.getValue();
                    }
            }
            // 0x18 holds no LiveData bit: the listener depends only on the model, so it is rebuilt
            // only on a new model or a full refresh.
            if ((dirtyFlags & 0x18L) != 0) {

                    // One listener object is created once and reused, with setValue pointing it at
                    // the current model; with a null model this is skipped and the listener stays
                    // null.
                    if (viewModel != null) {
                        // read (viewModel)::onRefresh
                        viewModelOnRefreshListener = (((mViewModelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener == null) ? (mViewModelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener = new OnRefreshListenerImpl()) : mViewModelOnRefreshAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener).setValue(viewModel));
                    }
            }
            // 0x1c is isRoading (0x4), model and full refresh.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isRoading
                        viewModelIsRoading = viewModel.isRoading();
                    }
                    updateLiveDataRegistration(2, viewModelIsRoading);
                    // A null model or LiveData leaves the Boolean null, which safeUnbox below
                    // turns into false.
                    if (viewModelIsRoading != null) {
                        // read viewModel.isRoading.getValue()
                        viewModelIsRoadingGetValue = viewModelIsRoading.getValue();
                    }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isRoading.getValue())
                    viewModelIsRoadingGetValueViewDataBindingSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsRoadingGetValue);
            }
        }
        // Visibility and items share the list mask, so they always change together.
        if ((dirtyFlags & 0x19L) != 0) {
            this.emptyMsg.setVisibility(viewModelNotifylListEmptyMsgVisibility);
            this.list.setVisibility(viewModelNotifylListListVisibility);
            // bindItems receives a null list when the model or its value is null.
            jp.wellavio.remotelinkfiles.ui.notify.NotifyListAdapter.bindItems(this.list, viewModelNotifylListGetValue);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // Re-applies the list_header_view decoration whenever nasName changes; the name passed
            // may be null.
            jp.wellavio.remotelinkfiles.ui.notify.NotifyListAdapter.setHeaderDecoration(this.list, jp.wellavio.remotelinkfiles.R.layout.list_header_view, viewModelNasNameGetValue);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // A null listener removes any earlier one, so a pull no longer reaches a previous
            // model.
            this.mySwipeRefreshLayout.setOnRefreshListener(viewModelOnRefreshListener);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // Shows the spinner only when isRoading holds true; a null value stops it.
            this.mySwipeRefreshLayout.setRefreshing(viewModelIsRoadingGetValueViewDataBindingSafeUnbox);
        }
    }
    // Listener Stub Implementations
    public static class OnRefreshListenerImpl implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
        /**
         * The model the listener forwards to; replaced on each bind that has a non-null model.
         */
        private jp.wellavio.remotelinkfiles.ui.notify.NotifyViewModel value;
        public OnRefreshListenerImpl setValue(jp.wellavio.remotelinkfiles.ui.notify.NotifyViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller clear the listener rather than
            // install one with no target.
            return value == null ? null : this;
        }
        @Override
        public void onRefresh() {
            // Runs on the pull gesture; the listener is only installed after setValue received a
            // non-null model.
            this.value.onRefresh();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.notifylList
        flag 1 (0x2L): viewModel.nasName
        flag 2 (0x4L): viewModel.isRoading
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
        flags 5 and 7 (0x20L, 0x80L): viewModel.notifylList.getValue() is not empty
        flags 6 and 8 (0x40L, 0x100L): viewModel.notifylList.getValue() is empty
    flag mapping end*/
}
