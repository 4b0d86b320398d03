/*
 * Fills a notification row from a UserSettingValue and forwards row clicks to a caller-supplied
 * function. The setters store a variable, set its dirty bit and request a rebind. executeBindings
 * then takes and clears the dirty bits and, when the item (or everything) is dirty, copies title,
 * msg and date into the text views. It also picks the icon from item.type through a chain of
 * equality tests. Clicks reach _internalCallbackOnClick through a listener that is created once in
 * the constructor and attached to the root layout on the first full binding.
 */
package jp.wellavio.remotelinkfiles.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.generated.callback.OnClickListener;

public class ListItemNotifyBindingImpl extends ListItemNotifyBinding implements OnClickListener.Listener {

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
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.view.View.OnClickListener onClickCallback;

    public ListItemNotifyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps five views into an array that the private constructor reads by index: 0 is the root
        // ConstraintLayout, 1 is title, 2 is msg, 3 is date, 4 is info.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ListItemNotifyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root, @NonNull java.lang.Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the view tags that identify bound views during mapping, so no tag remains once
        // the views are assigned.
        this.date.setTag(null);
        this.info.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.msg.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // The number 1 is the sourceId handed back to _internalCallbackOnClick. It is ignored
        // there because this binding has a single click source.
        onClickCallback = new OnClickListener(this, 1);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones initial value with just 0x4. That bit falls inside the 0x5
                // mask tested in executeBindings, so one full invalidate rebinds both the item
                // views and the root click listener.
                mDirtyFlags = 0x4L;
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
        // Ids 1 and 2 match the ids used with notifyPropertyChanged in setItem and
        // setOnClickListener. Any other id is not consumed and returns false.
        if (1 == variableId) {
            setItem((jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue) variable);
        }
        else if (2 == variableId) {
            setOnClickListener((kotlin.jvm.functions.Function1) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setOnClickListener(@Nullable kotlin.jvm.functions.Function1 OnClickListener) {
        this.mOnClickListener = OnClickListener;
        synchronized(this) {
            // Nothing in executeBindings tests 0x2. A new listener takes effect because the click
            // callback reads mOnClickListener at click time, not because of this rebind.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so no field change ever
        // triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are taken and cleared under the lock, so a setter that runs during binding sets
        // fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue item = mItem;
        kotlin.jvm.functions.Function1 onClickListener = mOnClickListener;
        java.lang.String itemTitle = null;
        java.lang.String itemMsg = null;
        java.lang.String itemDate = null;
        int itemTypeValue = 0;
        boolean itemTypeInfo = false;
        boolean itemTypeProcessing = false;
        boolean itemTypeReturn = false;
        boolean itemTypeWarning = false;
        boolean itemTypeError = false;
        boolean itemTypeAssert = false;
        Drawable assertOrOtherDrawable = null;
        Drawable errorDrawable = null;
        Drawable warningDrawable = null;
        Drawable returnDrawable = null;
        Drawable progressDrawable = null;
        Drawable infoDrawable = null;

        if ((dirtyFlags & 0x5L) != 0) {
                // A null item leaves the texts null and itemTypeValue at 0, so a cleared row
                // empties its texts but shows the info icon.
                if (item != null) {
                    // read item.title
                    itemTitle = item.getTitle();
                    // read item.msg
                    itemMsg = item.getMsg();
                    // read item.date
                    itemDate = item.getDate();
                    // read item.type
                    itemTypeValue = item.getType();
                }
                // read item.type == 0
                itemTypeInfo = (itemTypeValue) == (0);
            // Each test sets a true bit or a false bit, and only the false bit lets the next test
            // run. Type 3 is traced like this: not 0 sets 0x800, not 1 sets 0x20, not 2 sets
            // 0x200, and equal to 3 sets 0x4000. The error and assert blocks are then skipped.
            if((dirtyFlags & 0x5L) != 0) {
                if(itemTypeInfo) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
        }
        if ((dirtyFlags & 0x800L) != 0) {
                if (item != null) {
                    itemTypeValue = item.getType();
                }
                // read item.type == 1
                itemTypeProcessing = (itemTypeValue) == (1);
            if((dirtyFlags & 0x800L) != 0) {
                if(itemTypeProcessing) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }
        if ((dirtyFlags & 0x20L) != 0) {
                if (item != null) {
                    itemTypeValue = item.getType();
                }
                // read item.type == 2
                itemTypeReturn = (itemTypeValue) == (2);
            if((dirtyFlags & 0x20L) != 0) {
                if(itemTypeReturn) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }
        if ((dirtyFlags & 0x200L) != 0) {
                if (item != null) {
                    itemTypeValue = item.getType();
                }
                // read item.type == 3
                itemTypeWarning = (itemTypeValue) == (3);
            if((dirtyFlags & 0x200L) != 0) {
                if(itemTypeWarning) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
        }
        if ((dirtyFlags & 0x2000L) != 0) {
                if (item != null) {
                    itemTypeValue = item.getType();
                }
                // read item.type == 4
                itemTypeError = (itemTypeValue) == (4);
            if((dirtyFlags & 0x2000L) != 0) {
                if(itemTypeError) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }
        // There is no item read here: this bit can be set only after the 0x2000 block has already
        // loaded itemTypeValue.
        if ((dirtyFlags & 0x80L) != 0) {
                // read item.type == 5
                itemTypeAssert = (itemTypeValue) == (5);
            if((dirtyFlags & 0x80L) != 0) {
                if(itemTypeAssert) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // Reached only when type is none of 0 to 4. Exactly 5 gives the assert icon, and
                // any other value, such as 9, gives the other icon.
                assertOrOtherDrawable = AppCompatResources.getDrawable(this.info.getContext(),
                        itemTypeAssert ? R.drawable.ic_notify_assert : R.drawable.ic_notify_other);
        }

        // The drawables resolve from the innermost test outward, each level falling back to the
        // one computed below it. For type 3, warningDrawable is the warning icon, and
        // returnDrawable, progressDrawable and infoDrawable all carry it up unchanged.
        if ((dirtyFlags & 0x2000L) != 0) {
                errorDrawable = itemTypeError ? AppCompatResources.getDrawable(this.info.getContext(), R.drawable.ic_notify_error) : assertOrOtherDrawable;
        }
        if ((dirtyFlags & 0x200L) != 0) {
                warningDrawable = itemTypeWarning ? AppCompatResources.getDrawable(this.info.getContext(), R.drawable.ic_notify_warning) : errorDrawable;
        }
        if ((dirtyFlags & 0x20L) != 0) {
                returnDrawable = itemTypeReturn ? AppCompatResources.getDrawable(this.info.getContext(), R.drawable.ic_notify_return) : warningDrawable;
        }
        if ((dirtyFlags & 0x800L) != 0) {
                progressDrawable = itemTypeProcessing ? AppCompatResources.getDrawable(this.info.getContext(), R.drawable.ic_notify_progress) : returnDrawable;
        }
        if ((dirtyFlags & 0x5L) != 0) {
                // Only this outermost result is shown. The intermediate drawables exist only to
                // hand the chosen icon up the chain.
                infoDrawable = itemTypeInfo ? AppCompatResources.getDrawable(this.info.getContext(), R.drawable.ic_notify_info) : progressDrawable;
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.date, itemDate);
            ImageViewBindingAdapter.setImageDrawable(this.info, infoDrawable);
            TextViewBindingAdapter.setText(this.msg, itemMsg);
            TextViewBindingAdapter.setText(this.title, itemTitle);
        }
        // Only invalidateAll sets 0x4, so the shared listener is attached on the first full
        // binding and is not re-set when the item alone changes.
        if ((dirtyFlags & 0x4L) != 0) {
            this.rootLayout.setOnClickListener(onClickCallback);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // item
        jp.wellavio.remotelinkfiles.ui.notify.UserSettingValue item = mItem;
        // onClickListener
        kotlin.jvm.functions.Function1 onClickListener = mOnClickListener;
        // onClickListener != null
        boolean androidDatabindingViewDataBindingSafeUnbox = false;



        androidDatabindingViewDataBindingSafeUnbox = (onClickListener) != (null);
        if (androidDatabindingViewDataBindingSafeUnbox) {



            onClickListener.invoke(item);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x4 before the
     * first binding.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): onClickListener
        flag 2 (0x4L): null
        flags 0x8L / 0x10L: item.type == 5 false / true
        flags 0x20L / 0x40L: item.type == 1 false / true
        flags 0x80L / 0x100L: item.type == 4 false / true
        flags 0x200L / 0x400L: item.type == 2 false / true
        flags 0x800L / 0x1000L: item.type == 0 false / true
        flags 0x2000L / 0x4000L: item.type == 3 false / true
    flag mapping end*/
}
