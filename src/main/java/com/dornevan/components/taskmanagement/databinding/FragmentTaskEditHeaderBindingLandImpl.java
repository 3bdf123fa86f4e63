/*
 * Builds the header binding for the landscape fragment_task_edit_header. It uses the same slot
 * table as the other header implementation, so both fill the shared base fields the same way.
 * mapBindings resolves the eleven views once. The constructor casts and forwards ten of them,
 * keeps the root and sets the dirty flag. executeBindings only clears that flag, because the
 * layout has no variables.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

/**
 * Binds the id'd views of the landscape fragment_task_edit_header; there are no variables.
 */
public class FragmentTaskEditHeaderBindingLandImpl extends FragmentTaskEditHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // This id-to-slot table matches the other header binding entry for entry. The
        // constructor's casts depend on it: if a view in the landscape layout had a different type
        // for one of these ids, the constructor would throw ClassCastException.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.task_number, 1);
        sViewsWithIds.put(R.id.task_decription, 2);
        sViewsWithIds.put(R.id.task_invoice, 3);
        sViewsWithIds.put(R.id.task_type, 4);
        sViewsWithIds.put(R.id.task_container, 5);
        sViewsWithIds.put(R.id.task_priority, 6);
        sViewsWithIds.put(R.id.task_state, 7);
        sViewsWithIds.put(R.id.task_color, 8);
        sViewsWithIds.put(R.id.task_enabled, 9);
        sViewsWithIds.put(R.id.perc_indicator, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentTaskEditHeaderBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentTaskEditHeaderBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.bravaren.PercentageIndicator) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.EditText) bindings[2]
            , (android.widget.ToggleButton) bindings[9]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Spinner) bindings[6]
            , (android.widget.Spinner) bindings[7]
            , (android.widget.Spinner) bindings[4]
            );
        // Slot 0 holds the root, which must be a LinearLayout for this cast to succeed.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // hasPendingBindings is therefore true right after construction, until the first
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            // Any id is reported as set, although nothing is stored.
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
