/*
 * Binds one selectable location row: a CheckBox whose checked state and a TextView whose text come
 * from an ItemChooseLocation. setItem sets bit 0x1 and invalidateAll sets bit 0x2; executeBindings
 * reads item.active and item.title when either is set, and installs the click listener only on the
 * 0x2 pass. A click on the CheckBox flips the item's active flag through _internalCallbackOnClick.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.BR;

public class ItemChooseLocationsBindingImpl extends ItemChooseLocationsBinding implements com.dornevan.components.taskmanagement.generated.callback.OnClickListener.Listener {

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
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback7;

    public ItemChooseLocationsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 root LinearLayout, 1 title TextView, 2 CheckBox, matching the casts
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemChooseLocationsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[2]
            );
        this.checkbox.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.dornevan.components.taskmanagement.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-refresh bit; mask 0x3 in executeBindings covers it together
                // with the item bit 0x1.
                mDirtyFlags = 0x2L;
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
        if (BR.item == variableId) {
            setItem((com.dornevan.components.taskmanagement.fragments.task.common.ItemChooseLocation) variable);
        }
        else {
            // Only the item variable exists; any other id is reported as unset.
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.dornevan.components.taskmanagement.fragments.task.common.ItemChooseLocation Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taken and cleared under the lock so a concurrent setItem is kept for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dornevan.components.taskmanagement.fragments.task.common.ItemChooseLocation mItem = this.mItem;
        boolean itemActive = false;
        java.lang.String itemTitle = null;

        // A null item leaves active false and title null, so the row shows unchecked with no text.
        if ((dirtyFlags & 0x3L) != 0) {


                if (mItem != null) {
                    // read item.active
                    itemActive = mItem.isActive();
                    // read item.title
                    itemTitle = mItem.getTitle();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // Set only on full refresh; one listener object serves every item this row later
            // shows.
            this.checkbox.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Writes the checked state from item.active, so on each rebind the model value wins
            // over whatever the CheckBox currently shows.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox, itemActive);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, itemTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // item != null
        boolean mItemJavaLangObjectNull = false;
        // item
        com.dornevan.components.taskmanagement.fragments.task.common.ItemChooseLocation mItem = this.mItem;



        // Clicks while no item is bound do nothing.
        mItemJavaLangObjectNull = (mItem) != (null);
        if (mItemJavaLangObjectNull) {


            // Toggles the model to the opposite of its current active value, e.g. true becomes
            // false.
            mItem.setActive((!mItem.isActive()));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
