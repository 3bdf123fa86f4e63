/*
 * Connects the views of a second layout to the same FragmentTaskEditOperationBinding fields and
 * applies the same theme-based icons as the other implementation. Its slot numbering differs:
 * all_day_task is slot 5, operationheader slot 4, estimated_time slot 6, and the two date buttons
 * slots 7 and 8. The constructor fills a 25-slot array from the inflated tree, passes the typed
 * views up, and marks the binding dirty. executeBindings clears the shared mDirtyFlags under the
 * lock and, when bit 0x1 is set, picks light or dark drawables for addResource and
 * distributeWorkForce.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.utils.ColorUtils;

public class FragmentTaskEditOperationBindingLandImpl extends FragmentTaskEditOperationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 and 2 are left out because those two icons are located through binding tags;
        // every other named view is looked up by id into the slot given here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.operationheader, 4);
        sViewsWithIds.put(R.id.all_day_task, 5);
        sViewsWithIds.put(R.id.estimated_time, 6);
        sViewsWithIds.put(R.id.btn_start_date, 7);
        sViewsWithIds.put(R.id.btn_finish_date, 8);
        sViewsWithIds.put(R.id.resourceeditor, 9);
        sViewsWithIds.put(R.id.selectedUser, 10);
        sViewsWithIds.put(R.id.refreshUsersProgress, 11);
        sViewsWithIds.put(R.id.refreshUsersIcon, 12);
        sViewsWithIds.put(R.id.userspinner, 13);
        sViewsWithIds.put(R.id.devicespinner, 14);
        sViewsWithIds.put(R.id.refreshDevicesProgress, 15);
        sViewsWithIds.put(R.id.refreshDevicesIcon, 16);
        sViewsWithIds.put(R.id.statespinner, 17);
        sViewsWithIds.put(R.id.perc_user_indicator, 18);
        sViewsWithIds.put(R.id.perc_task_indicator, 19);
        sViewsWithIds.put(R.id.tasknewresourceok, 20);
        sViewsWithIds.put(R.id.tasknewresourcecancel, 21);
        sViewsWithIds.put(R.id.operationlist, 22);
        sViewsWithIds.put(R.id.taskoperationresources, 23);
        sViewsWithIds.put(R.id.noresourcestitle, 24);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentTaskEditOperationBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 slots cover indices 0 through 24; noresourcestitle is slot 24 in this layout, so a
        // smaller count would drop it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private FragmentTaskEditOperationBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow this layout's slot numbers, so the same superclass field gets a
        // different slot here. For example, the CheckBox is slot 5, not 4, and estimatedTime's
        // TextView is slot 6. A wrong index here would hand a view of the wrong type to the cast.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.CheckBox) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[8]
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (android.widget.Spinner) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[24]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[22]
            , (com.bravaren.PercentageIndicator) bindings[19]
            , (com.bravaren.PercentageIndicator) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[16]
            , (android.widget.ProgressBar) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (android.widget.Spinner) bindings[17]
            , (com.dornevan.view.AutoTextColorButton) bindings[21]
            , (com.dornevan.view.AutoTextColorButton) bindings[20]
            , (android.widget.ListView) bindings[23]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Spinner) bindings[13]
            );
        // mapBindings found these two icons by their binding tags; clearing the tags leaves the
        // views free of them after setup.
        this.addResource.setTag(null);
        this.distributeWorkForce.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root LinearLayout's tag is cleared the same way, and setRootTag then stores this
        // binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x1 and schedules a pass, so the icons get their first drawables without any
        // caller action.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any earlier value with exactly 0x1, the only bit the binding pass
                // tests.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work until the next executeBindings resets the flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered, so nothing is rebound from a
        // field change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The copy lets the rest of the pass run outside the lock. A concurrent invalidateAll
            // only sets the shared flag again and causes one more pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable addResourceAndroidDrawableQuatenusAddLightAddResourceAndroidDrawableQuatenusAddDark = null;
        android.graphics.drawable.Drawable distributeWorkForceAndroidDrawableDistributeWorkForceLightDistributeWorkForceAndroidDrawableDistributeWorkForceDark = null;

        if ((dirtyFlags & 0x1L) != 0) {

                if((dirtyFlags & 0x1L) != 0) {
                        dirtyFlags |= ColorUtils.isDark(getColorFromResource(distributeWorkForce, R.color.cyanea_primary)) ? 0x4L : 0x2L;
                }
                if((dirtyFlags & 0x1L) != 0) {
                        dirtyFlags |= ColorUtils.isDark(getColorFromResource(addResource, R.color.cyanea_primary)) ? 0x10L : 0x8L;
                }
            if ((dirtyFlags & 0x1L) != 0) {
                // light icons on a dark primary color, dark icons otherwise
                addResourceAndroidDrawableQuatenusAddLightAddResourceAndroidDrawableQuatenusAddDark = ColorUtils.isDark(getColorFromResource(addResource, R.color.cyanea_primary)) ? AppCompatResources.getDrawable(addResource.getContext(), R.drawable.quatenus_add_light) : AppCompatResources.getDrawable(addResource.getContext(), R.drawable.quatenus_add_dark);
                // If the primary color resolves as dark, both icons get their light drawables;
                // otherwise both get the dark ones, each resolved from the matching view's
                // context.
                distributeWorkForceAndroidDrawableDistributeWorkForceLightDistributeWorkForceAndroidDrawableDistributeWorkForceDark = ColorUtils.isDark(getColorFromResource(distributeWorkForce, R.color.cyanea_primary)) ? AppCompatResources.getDrawable(distributeWorkForce.getContext(), R.drawable.distribute_work_force_light) : AppCompatResources.getDrawable(distributeWorkForce.getContext(), R.drawable.distribute_work_force_dark);
            }
        }
        // Runs only when the pass was dirty; otherwise the images set by the last pass stay.
        if ((dirtyFlags & 0x1L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.addResource, addResourceAndroidDrawableQuatenusAddLightAddResourceAndroidDrawableQuatenusAddDark);
            ImageViewBindingAdapter.setImageDrawable(this.distributeWorkForce, distributeWorkForceAndroidDrawableDistributeWorkForceLightDistributeWorkForceAndroidDrawableDistributeWorkForceDark);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
