/*
 * Binds one row of a task's location details: it copies a TaskDetailLocalItem's position, title,
 * address, postal code and location into text views, sets visibility on the address, location,
 * postal-code and attachment views from whether their data is present, and picks a light or dark
 * delete icon from the theme's primary color. Setters record dirty bits under the instance lock
 * and request a rebind. executeBindings later takes and clears those bits and rewrites only the
 * views tied to them. Clicks on the click view go through one stored callback to
 * _internalCallbackOnClick, which hands the current task to the current item listener.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dornevan.components.taskmanagement.BR;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.utils.ColorUtils;

/**
 * Implements the click-callback listener so the single callback built in the constructor can route
 * taps back into this binding.
 */
public class TaskDetailWhereRow2BindingImpl extends TaskDetailWhereRow2Binding implements com.dornevan.components.taskmanagement.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to fixed slots 11 to 15 of the bindings array; slots 0 to 10 come from
        // tagged views, and all of these numbers must agree with the casts in the private
        // constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.carinfo_layout, 11);
        sViewsWithIds.put(R.id.deletelayout, 12);
        sViewsWithIds.put(R.id.image, 13);
        sViewsWithIds.put(R.id.address_image, 14);
        sViewsWithIds.put(R.id.location_title_image, 15);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    @NonNull
    private final android.widget.LinearLayout addressLayout;
    @NonNull
    private final android.widget.LinearLayout locationLayout;
    @NonNull
    private final android.widget.ImageView attachmentIcon;
    // variables
    @Nullable
    private final android.view.View.OnClickListener callback;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public TaskDetailWhereRow2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for 16 slots, indexes 0 to 15, before the private constructor casts
        // each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private TaskDetailWhereRow2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable fields and twelve views in the order the parent constructor expects;
        // a wrong index here gives a ClassCastException or binds the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.LinearLayout) bindings[11]
            , (android.view.View) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags mapBindings used to find these views, leaving the tag property free.
        this.address.setTag(null);
        this.click.setTag(null);
        this.delete.setTag(null);
        this.location.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.addressLayout = (android.widget.LinearLayout) bindings[4];
        this.addressLayout.setTag(null);
        this.locationLayout = (android.widget.LinearLayout) bindings[7];
        this.locationLayout.setTag(null);
        this.attachmentIcon = (android.widget.ImageView) bindings[9];
        this.attachmentIcon.setTag(null);
        this.position.setTag(null);
        this.postalCode.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        callback = new com.dornevan.components.taskmanagement.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x4, yet that bit also matches the 0x6 mask in executeBindings, so
                // a full rebind redraws the task fields as well as the delete icon and click
                // listener.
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
        // Routes BR ids to the typed setters; an unknown id returns false and changes nothing, and
        // a value of the wrong type throws ClassCastException at the cast.
        if (BR.itemListener == variableId) {
            setItemListener((com.dornevan.callback.OnItemListener) variable);
        }
        else if (BR.task == variableId) {
            setTask((com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailLocalItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Marks bit 0x1, which neither mask in executeBindings tests, so no view is rewritten; the new
     * listener still works because _internalCallbackOnClick reads mItemListener at click time.
     */
    public void setItemListener(@Nullable com.dornevan.callback.OnItemListener ItemListener) {
        this.mItemListener = ItemListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.itemListener);
        super.requestRebind();
    }
    /**
     * Marks bit 0x2, which matches mask 0x6 but not 0x4, so the next pass rewrites texts and
     * visibilities but leaves the delete icon and click listener alone.
     */
    public void setTask(@Nullable com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailLocalItem Task) {
        this.mTask = Task;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.task);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because the constructor registered 0 observable fields, so no field change
        // can dirty this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a setter running during this pass sets a
        // fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dornevan.callback.OnItemListener itemListener = mItemListener;
        com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailLocalItem task = mTask;
        java.lang.String addressTask = null;
        java.lang.String locationTask = null;
        boolean locationNotEmpty = false;
        int indexTask = 0;
        boolean hasAttachmentTask = false;
        android.graphics.drawable.Drawable del_delDelColor0 = null;
        boolean postalCodeNotEmpty = false;
        boolean delDelColor0 = false;
        java.lang.String stringValueOfIndexTa = null;
        boolean addressNotEmpty = false;
        java.lang.String titleTask = null;
        java.lang.String postalCodeTask = null;

        // With a null task every getter is skipped: position shows "0", the texts become null and
        // every visibility flag stays false.
        if ((dirtyFlags & 0x6L) != 0) {
                if (task != null) {
                    indexTask = task.getPosition();
                    addressTask = task.getAddress();
                    titleTask = task.getTitle();
                    postalCodeTask = task.getPostalCode();
                    hasAttachmentTask = task.hasAttachment();
                    locationTask = task.getLocation();
                }
                // read String.valueOf(task.position)
                stringValueOfIndexTa = java.lang.String.valueOf(indexTask);
                // Each flag is true only for a non-null, non-empty string; a postal code of ""
                // gives false, the same as null.
                addressNotEmpty = !TextUtils.isEmpty(addressTask);
                postalCodeNotEmpty = !TextUtils.isEmpty(postalCodeTask);
                locationNotEmpty = !TextUtils.isEmpty(locationTask);
        }
        // The icon depends only on a theme color, so it is recomputed on a full invalidation, not
        // when task or listener change.
        if ((dirtyFlags & 0x4L) != 0) {
                // read ColorUtils.isDark(getColorFromResource(delete, R.color.cyanea_primary))
                delDelColor0 = ColorUtils.isDark(getColorFromResource(delete, R.color.cyanea_primary));
                // These branch bits go only into the local copy and are not tested again in this
                // pass.
                if (delDelColor0) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
                // read ColorUtils.isDark(getColorFromResource(delete, R.color.cyanea_primary)) ? @drawable/del_light : @drawable/del_dark
                del_delDelColor0 = delDelColor0
                ? AppCompatResources.getDrawable(delete.getContext(), R.drawable.del_light)
                : AppCompatResources.getDrawable(delete.getContext(), R.drawable.del_dark);
        }
        // The postal code view gets both its text and its visibility from the same item.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.address, addressTask);
            TextViewBindingAdapter.setText(this.location, locationTask);
            com.dornevan.utils.BindingUtils.setVisibility(this.addressLayout, addressNotEmpty);
            com.dornevan.utils.BindingUtils.setVisibility(this.locationLayout, locationNotEmpty);
            com.dornevan.utils.BindingUtils.setVisibility(this.attachmentIcon, hasAttachmentTask);
            TextViewBindingAdapter.setText(this.position, stringValueOfIndexTa);
            TextViewBindingAdapter.setText(this.postalCode, postalCodeTask);
            com.dornevan.utils.BindingUtils.setVisibility(this.postalCode, postalCodeNotEmpty);
            TextViewBindingAdapter.setText(this.title, titleTask);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.click.setOnClickListener(callback);
            ImageViewBindingAdapter.setImageDrawable(this.delete, del_delDelColor0);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Reads both fields at click time; a null listener makes the click do nothing, while a
        // null task is passed on as is.
        com.dornevan.callback.OnItemListener itemListener = mItemListener;
        // task
        com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailLocalItem task = mTask;
        // itemListener != null
        boolean itemListenerJavaLangObjectNull = false;

        itemListenerJavaLangObjectNull = (itemListener) != (null);
        if (itemListenerJavaLangObjectNull) {
            itemListener.onItem(task);
        }
    }
    /* flag mapping
        flag 0 (0x1L): itemListener
        flag 1 (0x2L): task
        flag 2 (0x4L): null
        flag 3 (0x8L): ColorUtils.isDark(getColorFromResource(delete, R.color.cyanea_primary)) ? @drawable/del_light : @drawable/del_dark == false
        flag 4 (0x10L): ColorUtils.isDark(getColorFromResource(delete, R.color.cyanea_primary)) ? @drawable/del_light : @drawable/del_dark == true
    flag mapping end*/
}
