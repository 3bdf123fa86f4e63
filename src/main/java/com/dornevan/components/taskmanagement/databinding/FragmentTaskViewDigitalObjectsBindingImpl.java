/*
 * Connects the fragment_task_view_digital_objects layout to its binding. The static table gives
 * each view with an id a slot, and the public constructor has mapBindings fill a six-slot array
 * from the inflated root. The private constructor then hands those views to the base class. With
 * no variables, the dirty-flag methods only record that a rebind was asked for, and clear that
 * record when bindings run.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

/**
 * Binds the id'd views of fragment_task_view_digital_objects; there are no variables.
 */
public class FragmentTaskViewDigitalObjectsBindingImpl extends FragmentTaskViewDigitalObjectsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers index the array that mapBindings returns. Slot 0 is the root, so the five
        // views take slots 1 to 5 and the array size passed below is 6.
        sViewsWithIds.put(R.id.title_task_digital_objects, 1);
        sViewsWithIds.put(R.id.add_document_container, 2);
        sViewsWithIds.put(R.id.documentstitle, 3);
        sViewsWithIds.put(R.id.add_digital_object, 4);
        sViewsWithIds.put(R.id.listview_task_digital_objects, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentTaskViewDigitalObjectsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentTaskViewDigitalObjectsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views go in the base constructor's parameter order, not in slot order, so the add icon
        // comes from slot 4 and the title from slot 1. Each cast must match the view type the
        // layout gives that id.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ListView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks a pending rebind, so hasPendingBindings reports true
                // until executeBindings sets the flag back to 0.
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The layout declares no variables, so there is nothing to bind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
