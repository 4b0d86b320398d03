/*
 * Keeps the detail screen's three text views in step with the date, title and msg LiveData of a
 * NotifyDetailViewModel. One long of dirty bits records what changed. setViewModel raises 0x8, a
 * LiveData update arriving through onFieldChange raises that field's bit, and invalidateAll sets
 * 0x10. Each of these schedules a rebind. executeBindings then takes and clears the bits, re-reads
 * only the affected LiveData, moves their observers and writes the matching text views. The lock
 * on this instance guards the bits between the setters and executeBindings.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public class NotifyDetailFragmentBindingImpl extends NotifyDetailFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts and no id-only views, so mapBindings only collects the views the
        // layout tagged for binding.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public NotifyDetailFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the number of bound views: the ScrollView root at index 0 and the three text views
        // at indexes 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NotifyDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of LiveData slots watched (date, title, msg); index 1 is the title view,
        // 2 the date view and 3 the detail view.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags the layout used to mark these views for mapping; setRootTag then ties
        // the root back to this binding.
        this.date.setTag(null);
        this.detail.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the views are written even if no model is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x10 is set, but every mask in executeBindings (0x19, 0x1a, 0x1c)
                // contains it, so all three views are refreshed and any bits it overwrote are
                // covered.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a rebind is pending; executeBindings resets the field to
            // zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the id this class uses for the view model, the same one passed to
        // notifyPropertyChanged; any other id returns false.
        if (3 == variableId) {
            setViewModel((jp.wellavio.remotelinkfiles.ui.notify.NotifyDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable jp.wellavio.remotelinkfiles.ui.notify.NotifyDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in all three masks, so a new model makes every LiveData be fetched again
            // and its observer move to the new instance.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for date, 1 for title, 2
        // for msg; unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDate((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelTitle((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelMsg((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelDate(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDate, int fieldId) {
        // fieldId 0 is the whole-value change a LiveData reports; only that raises bit 0x1 and
        // returns true so a rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTitle(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelTitle, int fieldId) {
        // Same rule as the date handler, raising bit 0x2 for the title.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMsg(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelMsg, int fieldId) {
        // Raises bit 0x4 for msg, which feeds the detail view.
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
        // Copying and clearing in one locked step means a change landing during this bind sets
        // fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDate = null;
        java.lang.String viewModelTitleGetValue = null;
        java.lang.String viewModelMsgGetValue = null;
        jp.wellavio.remotelinkfiles.ui.notify.NotifyDetailViewModel viewModel = mViewModel;
        java.lang.String viewModelDateGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelTitle = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelMsg = null;

        // 0x1f covers bits 0 to 4; with none of them set nothing is read.
        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x19 is date (0x1), model (0x8) and full refresh (0x10); for example a title update
            // alone gives 0x2, and 0x2 & 0x19 is 0, so the date LiveData is not touched.
            if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read viewModel.date
                    viewModelDate = viewModel.getDate();
                }
                // Moves the slot-0 observer to the current date LiveData, or drops it when the
                // model or its date is null, so later updates keep reaching onFieldChange.
                updateLiveDataRegistration(0, viewModelDate);
                // With a null model or LiveData the value stays null and the date view is given
                // null text.
                if (viewModelDate != null) {
                    // read viewModel.date.getValue()
                    viewModelDateGetValue = viewModelDate.getValue();
                }
            }
            // 0x1a is title (0x2), model and full refresh.
            if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
                updateLiveDataRegistration(1, viewModelTitle);
                if (viewModelTitle != null) {
                    // read viewModel.title.getValue()
                    viewModelTitleGetValue = viewModelTitle.getValue();
                }
            }
            // 0x1c is msg (0x4), model and full refresh; msg fills the detail view.
            if ((dirtyFlags & 0x1cL) != 0) {
                if (viewModel != null) {
                    // read viewModel.msg
                    viewModelMsg = viewModel.getMsg();
                }
                updateLiveDataRegistration(2, viewModelMsg);
                if (viewModelMsg != null) {
                    // read viewModel.msg.getValue()
                    viewModelMsgGetValue = viewModelMsg.getValue();
                }
            }
        }
        // the date view shows viewModel.date and the title view shows viewModel.title
        if ((dirtyFlags & 0x1aL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelTitleGetValue);
        }
        // Each write uses the same mask as its read above, so a view is only written when its
        // value was re-read and never receives a stale null from a skipped read.
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detail, viewModelMsgGetValue);
        }
        // The date view takes viewModel.date under the same 0x19 mask used to read it.
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.date, viewModelDateGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.date
        flag 1 (0x2L): viewModel.title
        flag 2 (0x4L): viewModel.msg
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
