/*
 * Concrete binding for the user-state list row, a layout that has ids on its views but no binding
 * expressions or variables. A static table gives each view id a slot in an 18-element array.
 * mapBindings fills that array from the inflated view tree, and the constructor passes the slots
 * to the abstract parent in its parameter order. A single dirty-flag word, guarded by
 * synchronizing on the instance, tracks whether a rebind is pending, and executeBindings only
 * clears it.
 */
package com.lorlarel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorlarel.R;

public class QuserstateWidgetListviewRowBindingImpl extends QuserstateWidgetListviewRowBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final FrameLayout mboundView0;

    static {
        sIncludes = null;
        // Each id maps to its slot in the bindings array. Slot 0 is kept for the root FrameLayout,
        // so the ids take slots 1 to 17.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.resource_group_wrapper, 1);
        sViewsWithIds.put(R.id.resource_group_title, 2);
        sViewsWithIds.put(R.id.resource_group_collapse, 3);
        sViewsWithIds.put(R.id.resource_group_wrapper_click, 4);
        sViewsWithIds.put(R.id.state_wrapper, 5);
        sViewsWithIds.put(R.id.listview_row_photo, 6);
        sViewsWithIds.put(R.id.listview_edit_text_date, 7);
        sViewsWithIds.put(R.id.listview_edit_text_time, 8);
        sViewsWithIds.put(R.id.listview_middleLayout, 9);
        sViewsWithIds.put(R.id.listview_edit_text_state, 10);
        sViewsWithIds.put(R.id.listview_state_color, 11);
        sViewsWithIds.put(R.id.listview_edit_text_macro_state, 12);
        sViewsWithIds.put(R.id.listview_edit_text_name, 13);
        sViewsWithIds.put(R.id.listview_syncLayout, 14);
        sViewsWithIds.put(R.id.listview_edit_current_state_time_title, 15);
        sViewsWithIds.put(R.id.listview_edit_current_state_time, 16);
        sViewsWithIds.put(R.id.whiteborder, 17);
    }

    private long mDirtyFlags = -1L;

    public QuserstateWidgetListviewRowBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The 18 here is the 17 id slots plus the root slot 0. It must stay in step with the
        // highest index in sViewsWithIds, or the array will be too short for it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    private QuserstateWidgetListviewRowBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The zero means no observable fields are tracked. The slot casts follow the parent
        // constructor's parameter order, not slot order: its first parameter,
        // listviewEditCurrentStateTime, comes from slot 16, which is
        // R.id.listview_edit_current_state_time.
        super(bindingComponent, root, 0, (com.dornevan.view.AutoTextColorTextView) bindings[16]
                , (com.dornevan.view.AutoTextColorTextView) bindings[15]
                , (android.widget.TextView) bindings[7]
                , (com.dornevan.view.AutoTextColorTextView) bindings[12]
                , (com.dornevan.view.AutoTextColorTextView) bindings[13]
                , (com.dornevan.view.AutoTextColorTextView) bindings[10]
                , (android.widget.TextView) bindings[8]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.LinearLayout) bindings[14]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.widget.FrameLayout) bindings[1]
                , (android.view.View) bindings[4]
                , (android.widget.FrameLayout) bindings[5]
                , (android.widget.RelativeLayout) bindings[17]
                );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // The root's tag is cleared before setRootTag marks the root with this binding, which is
        // how the bind methods later find the binding for the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // One bit is enough because the layout has no variables. Any non-zero value means a
            // rebind is pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is also true before the constructor runs invalidateAll, since the field starts
            // at -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so every variableId is reported as accepted and
        // nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Executing the bindings only resets the dirty flags, because there are no expressions
            // to evaluate.
            mDirtyFlags = 0;
        }
    }

}
