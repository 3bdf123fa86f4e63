/*
 * Updates the visibility of the add button, the empty text and the list from two Boolean
 * variables. Each setter records a dirty bit (0x1 edit mode, 0x2 list empty) and requests a
 * rebind. executeBindings later takes and clears the bits under the lock and touches only the
 * views whose bits are set, with 0x4 forcing both.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.BR;
import com.dornevan.components.taskmanagement.R;

/**
 * Binding for activity_task_location_digital_objects_details. isListEmpty swaps the list for the empty
 * text (slot 2) and isEditMode shows the add button; a null value counts as false.
 */
public class ActivityTaskLocationDigitalObjectsDetailsBindingImpl extends ActivityTaskLocationDigitalObjectsDetailsBinding  {

    /**
     * This layout has no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with ids but no expressions, mapped to their slot in the bindings array; slots 0
        // to 3 are the root and the bound views, found by their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.delete, 4);
        sViewsWithIds.put(R.id.filtertext, 5);
        sViewsWithIds.put(R.id.no_results, 6);
        sViewsWithIds.put(R.id.send, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;

    public ActivityTaskLocationDigitalObjectsDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array, slots 0 to 7, all read in the constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityTaskLocationDigitalObjectsDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.EditText) bindings[5]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        // Clears the binding tags used to locate these views, now that they are resolved.
        this.taskLocalsDigitalObjectsRecycler.setTag(null);
        this.floatingButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // The dirty field starts with all bits set; this replaces it with 0x4, so the first pass
        // applies both variables, reading null as false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs, since the full-refresh bit already covers both
                // variable bits.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the full refresh, means a pass is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An id other than the two variables returns false; a non-Boolean value throws
        // ClassCastException from the cast.
        if (BR.isEditMode == variableId) {
            setIsEditMode((java.lang.Boolean) variable);
        }
        else if (BR.isListEmpty == variableId) {
            setIsListEmpty((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field changes at once, but the views change only in the later pass.
     */
    public void setIsEditMode(@Nullable java.lang.Boolean IsEditMode) {
        this.mIsEditMode = IsEditMode;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isEditMode);
        super.requestRebind();
    }
    public void setIsListEmpty(@Nullable java.lang.Boolean IsListEmpty) {
        this.mIsListEmpty = IsListEmpty;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isListEmpty);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taken and cleared together under the lock, so a setter running during the pass sets
            // a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Local copies, so one pass uses a single value of each variable throughout.
        java.lang.Boolean mIsEditMode = this.mIsEditMode;
        java.lang.Boolean mIsListEmpty = this.mIsListEmpty;
        boolean isEditModeSafeUnbox = false;
        boolean isListEmptySafeUnbox = false;

        // 0x5 is isEditMode (0x1) plus full refresh (0x4).
        if ((dirtyFlags & 0x5L) != 0) {
                isEditModeSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(mIsEditMode);
        }
        // 0x6 is isListEmpty (0x2) plus full refresh (0x4).
        if ((dirtyFlags & 0x6L) != 0) {
                isListEmptySafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(mIsListEmpty);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.floatingButton.setVisibility(isEditModeSafeUnbox ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // Example: isListEmpty true shows the empty text and hides the list; false or null
            // does the reverse, and GONE frees the space of the hidden view.
            this.mboundView2.setVisibility(isListEmptySafeUnbox ? android.view.View.VISIBLE : android.view.View.GONE);
            this.taskLocalsDigitalObjectsRecycler.setVisibility(isListEmptySafeUnbox ? android.view.View.GONE : android.view.View.VISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
