/*
 * Connects the views of one layout to the typed fields of FragmentTaskEditOperationBinding, and
 * keeps the addResource and distributeWorkForce icons readable against the theme's primary color.
 * The constructor maps the inflated tree into a 25-slot array and passes the slots to the
 * superclass as typed views. It then marks the binding dirty. A later executeBindings pass reads
 * and clears the shared mDirtyFlags under the object's lock and, when bit 0x1 is set, picks a
 * light or dark drawable for each icon. No variables or observable fields are bound, so the icons
 * are recomputed only after invalidateAll.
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

public class FragmentTaskEditOperationBindingImpl extends FragmentTaskEditOperationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slots 0 to 2 are absent because
        // they are the root and the two tagged icons, which are found by their binding tags rather
        // than by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.all_day_task, 4);
        sViewsWithIds.put(R.id.operationheader, 5);
        sViewsWithIds.put(R.id.btn_start_date, 6);
        sViewsWithIds.put(R.id.btn_finish_date, 7);
        sViewsWithIds.put(R.id.estimated_time, 8);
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
        sViewsWithIds.put(R.id.noresourcestitle, 23);
        sViewsWithIds.put(R.id.taskoperationresources, 24);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentTaskEditOperationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 25 must cover the highest slot used, which is 24 for taskoperationresources; a
        // larger id slot would fall outside the array mapBindings fills.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private FragmentTaskEditOperationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type at that slot, and the argument order must match the
        // superclass constructor; for example, slot 3 (R.id.title) becomes the second-to-last
        // argument and slot 4 (R.id.all_day_task) the CheckBox. The 0 passed before the views says
        // no observable local fields are tracked.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.CheckBox) bindings[4]
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (android.widget.Spinner) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[23]
            , (android.widget.LinearLayout) bindings[5]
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
            , (android.widget.ListView) bindings[24]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Spinner) bindings[13]
            );
        // Clears the binding tags that mapBindings used to find slots 1 and 2, so the views carry
        // no leftover tag.
        this.addResource.setTag(null);
        this.distributeWorkForce.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the root view to this binding so that a later bind on the same root can find the
        // existing instance.
        setRootTag(root);
        // Sets bit 0x1 so the first binding pass applies both icons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags, which executeBindings reads and clears on the binding pass
        // while other threads may call invalidateAll.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules a binding pass instead of running executeBindings here, so several
        // invalidations before that pass collapse into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag counts as pending; invalidateAll sets one and executeBindings
            // resets it to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable ids are handled; the call stores nothing and always reports success.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a copy and clears the shared flags in one locked step, so an invalidateAll that
        // arrives during the pass sets the flag again for the next pass instead of being lost.
        synchronized(this) {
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
                // Uses the same test as the addResource icon, but reads the color through
                // distributeWorkForce's own context, so each icon follows the theme of the view
                // that shows it.
                distributeWorkForceAndroidDrawableDistributeWorkForceLightDistributeWorkForceAndroidDrawableDistributeWorkForceDark = ColorUtils.isDark(getColorFromResource(distributeWorkForce, R.color.cyanea_primary)) ? AppCompatResources.getDrawable(distributeWorkForce.getContext(), R.drawable.distribute_work_force_light) : AppCompatResources.getDrawable(distributeWorkForce.getContext(), R.drawable.distribute_work_force_dark);
            }
        }
        // Applies both drawables only on a dirty pass; on a clean pass the views keep their
        // current images and the null locals are never written.
        if ((dirtyFlags & 0x1L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.addResource, addResourceAndroidDrawableQuatenusAddLightAddResourceAndroidDrawableQuatenusAddDark);
            ImageViewBindingAdapter.setImageDrawable(this.distributeWorkForce, distributeWorkForceAndroidDrawableDistributeWorkForceLightDistributeWorkForceAndroidDrawableDistributeWorkForceDark);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
