/*
 * Binds the task assignee row, whose only dynamic content is the delete icon, chosen light or dark
 * from whether the theme's primary color is dark. The layout has no variables, so invalidateAll
 * sets the one dirty bit and executeBindings redraws the icon when that bit is set. All other
 * views, including the percentage indicator, are found once by mapBindings and exposed through the
 * parent's public fields.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.utils.ColorUtils;

public class TaskDetailWhoRowBindingImpl extends TaskDetailWhoRowBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 2 to 8 come from view ids; slot 0 (the root whenParentLayout) and slot 1 (the
        // delete icon) are found by binding tags and so are the two whose tags are cleared below.
        sViewsWithIds.put(R.id.deletelayout, 2);
        sViewsWithIds.put(R.id.imageholder, 3);
        sViewsWithIds.put(R.id.position, 4);
        sViewsWithIds.put(R.id.image, 5);
        sViewsWithIds.put(R.id.view_user_info, 6);
        sViewsWithIds.put(R.id.perc_indicator, 7);
        sViewsWithIds.put(R.id.view_task_state_title, 8);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public TaskDetailWhoRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots cover indexes 0 to 8 used by the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private TaskDetailWhoRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (com.bravaren.PercentageIndicator) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[0]
            );
        this.delete.setTag(null);
        this.whenParentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit set before executeBindings runs, so it stands for redraw the
                // icon.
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
        // Reports true for any id, though nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean delDelColor0 = false;
        android.graphics.drawable.Drawable del_delDelColor0 = null;

        if ((dirtyFlags & 0x1L) != 0) {
                // read ColorUtils.isDark(getColorFromResource(delete, R.color.cyanea_primary))
                delDelColor0 = ColorUtils.isDark(getColorFromResource(delete, R.color.cyanea_primary));
                // The branch bits are added to the local copy only and never read afterwards.
                if (delDelColor0) {
                        dirtyFlags |= 0x4L;
                }
                else {
                        dirtyFlags |= 0x2L;
                }
                // read ColorUtils.isDark(getColorFromResource(delete, R.color.cyanea_primary))?@drawable/del_light:@drawable/del_dark
                del_delDelColor0 = delDelColor0
                ? AppCompatResources.getDrawable(delete.getContext(), R.drawable.del_light)
                : AppCompatResources.getDrawable(delete.getContext(), R.drawable.del_dark);
        }
        // When bit 0x1 is clear the drawable is still null, so this guard keeps the icon from
        // being wiped.
        if ((dirtyFlags & 0x1L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.delete, del_delDelColor0);
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
        flag 1 (0x2L): ColorUtils.isDark(getColorFromResource(delete, R.color.cyanea_primary))?@drawable/del_light:@drawable/del_dark == false
        flag 2 (0x4L): ColorUtils.isDark(getColorFromResource(delete, R.color.cyanea_primary))?@drawable/del_light:@drawable/del_dark == true
    flag mapping end*/
}
