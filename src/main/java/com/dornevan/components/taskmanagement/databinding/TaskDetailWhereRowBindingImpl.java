/*
 * Binds the plain task location row, whose only dynamic content is the delete icon: a light
 * drawable when the theme's primary color is dark, a dark one otherwise. The layout has no
 * variables, so the only dirty bit comes from invalidateAll, and executeBindings redraws the icon
 * when that bit is set. Every other view is found once through mapBindings and exposed through the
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

public class TaskDetailWhereRowBindingImpl extends TaskDetailWhereRowBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 2 to 9 come from view ids; slot 0 (the root container) and slot 1 (the delete
        // icon) are found by their binding tags, which is why only those two get setTag(null)
        // below.
        sViewsWithIds.put(R.id.deletelayout, 2);
        sViewsWithIds.put(R.id.position, 3);
        sViewsWithIds.put(R.id.image, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.address, 6);
        sViewsWithIds.put(R.id.postal_code, 7);
        sViewsWithIds.put(R.id.location_title, 8);
        sViewsWithIds.put(R.id.location, 9);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public TaskDetailWhereRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots cover indexes 0 to 9 used by the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private TaskDetailWhereRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            );
        this.carinfoLayout.setTag(null);
        this.delete.setTag(null);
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
        // Reports true for every id, though the layout has no variables and nothing is stored.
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
                // These bits only mark the chosen branch in the local copy; nothing reads them
                // afterwards.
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
        // being cleared.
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
