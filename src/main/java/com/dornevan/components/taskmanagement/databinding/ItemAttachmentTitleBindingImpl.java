/*
 * Binds one attachment-title row: a LinearLayout root, a title TextView and an add ImageView. The
 * three setters store a value, set a dirty bit (handler 0x1, item 0x2, canEdit 0x4) and request a
 * rebind, while invalidateAll sets the full-refresh bit 0x8. executeBindings takes and clears the
 * bits under the lock, then touches only the views whose inputs changed: the title follows item,
 * visibility follows canEdit, and the icon and click listener are applied only on a full refresh.
 * A click on the add view reaches _internalCallbackOnClick through mCallback5, which hands the
 * current item to the current handler.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.BR;
import com.dornevan.components.taskmanagement.R;

public class ItemAttachmentTitleBindingImpl extends ItemAttachmentTitleBinding implements com.dornevan.components.taskmanagement.generated.callback.OnClickListener.Listener {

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
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    public ItemAttachmentTitleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 3 slots, read back by the private constructor as index 0 root
        // LinearLayout, 1 title TextView, 2 add ImageView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemAttachmentTitleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Each captured view's tag is reset to null once it is held in a field.
        this.addDigitalObject.setTag(null);
        this.documentstitle.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.dornevan.components.taskmanagement.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty so the first executeBindings installs the click listener and
        // icon, which later partial passes never do.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed because every branch in executeBindings also tests
                // bit 0x8, e.g. 0x8 & 0xa is nonzero, so the title is rebound too.
                mDirtyFlags = 0x8L;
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
        // Returns false for any id other than handler, item or canEdit, and stores nothing in that
        // case.
        boolean variableSet = true;
        if (BR.handler == variableId) {
            setHandler((com.dornevan.callback.OnItemListener) variable);
        }
        else if (BR.item == variableId) {
            setItem((com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem) variable);
        }
        else if (BR.canEdit == variableId) {
            setCanEdit((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable com.dornevan.callback.OnItemListener Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // No branch in executeBindings tests bit 0x1, so a new handler changes no view; the
            // click callback reads mHandler at click time instead.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    public void setItem(@Nullable com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setCanEdit(@Nullable java.lang.Boolean CanEdit) {
        this.mCanEdit = CanEdit;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.canEdit);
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
            // Snapshotting and clearing under the lock means a setter that runs during binding
            // sets a fresh bit for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dornevan.callback.OnItemListener mHandler = this.mHandler;
        com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem mItem = this.mItem;
        java.lang.Boolean mCanEdit = this.mCanEdit;
        java.lang.String itemTitle = null;
        boolean canEditSafeUnbox = false;
        int addDigitalObjectImageViewTint = 0;
        int addDigitalObjectDrawableRes = 0;

        // Mask 0xa is item (0x2) or full refresh (0x8); with a null item the title stays null.
        if ((dirtyFlags & 0xaL) != 0) {



                if (mItem != null) {
                    // read item.title
                    itemTitle = mItem.getTitle();
                }
        }
        // Runs only on full refresh, so the icon follows the cyanea_primary color as read at that
        // moment and is not re-read when variables change.
        if ((dirtyFlags & 0x8L) != 0) {



                // read ColorUtils.isDark(getColorFromResource(addDigitalObject, R.color.cyanea_primary))
                addDigitalObjectImageViewTint = getColorFromResource(this.addDigitalObject, R.color.cyanea_primary);
                boolean primaryIsDark = false;
                // read ColorUtils.isDark(getColorFromResource(addDigitalObject, R.color.cyanea_primary)) ? @drawable/quatenus_add_light : @drawable/quatenus_add_dark
                primaryIsDark = com.dornevan.utils.ColorUtils.isDark(addDigitalObjectImageViewTint);
                // A dark primary color selects the light add drawable, otherwise the dark one.
                addDigitalObjectDrawableRes = primaryIsDark ? R.drawable.quatenus_add_light : R.drawable.quatenus_add_dark;
        }
        if ((dirtyFlags & 0xcL) != 0) {



                // read safeUnbox(canEdit)
                canEditSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(mCanEdit);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            com.dornevan.components.taskmanagement.utils.BindingUtils.setVisibleOrInvisible(this.addDigitalObject, canEditSafeUnbox);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            this.addDigitalObject.setOnClickListener(mCallback5);
            android.widget.ImageView view = this.addDigitalObject;
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(view, androidx.appcompat.content.res.AppCompatResources.getDrawable(view.getContext(), addDigitalObjectDrawableRes));
        }
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.documentstitle, itemTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // handler
        com.dornevan.callback.OnItemListener mHandler = this.mHandler;
        // item
        com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem mItem = this.mItem;



        // With no handler the click is ignored; a null item is still passed on as null.
        handlerJavaLangObjectNull = (mHandler) != (null);
        if (handlerJavaLangObjectNull) {




            mHandler.onItem(mItem);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
