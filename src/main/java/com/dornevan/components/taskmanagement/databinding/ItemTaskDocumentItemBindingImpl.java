/*
 * Shows one task document as a row: a user image and four text views filled from
 * TaskDocumentNormalized, plus a click target that passes mRootItem to the handler. The bits in
 * mDirtyFlags are 0x1 handler, 0x2 item, 0x4 rootItem and 0x8 initial bind. executeBindings
 * rewrites views only under mask 0xa (item or initial bind) and attaches the click listener only
 * on the initial bind. Each text view's visibility follows whether the string tested for it is
 * empty.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevan.components.taskmanagement.BR;
import com.dornevan.components.taskmanagement.generated.callback.OnClickListener;

/**
 * Implements OnClickListener.Listener so taps on the click-target view arrive in
 * _internalCallbackOnClick.
 */
public class ItemTaskDocumentItemBindingImpl extends ItemTaskDocumentItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootFrame;
    @NonNull
    private final android.widget.ImageView userImage;
    @NonNull
    private final android.widget.TextView refNumberOrDocTypeName;
    @NonNull
    private final android.widget.TextView docTypeNameView;
    @NonNull
    private final android.widget.TextView dateView;
    @NonNull
    private final android.widget.TextView usernameView;
    @NonNull
    private final android.view.View clickTarget;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    public ItemTaskDocumentItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The seven tagged views are the root frame at index 0, the image at 1, four text views at
        // 2 to 5 and the click target at 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemTaskDocumentItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No view references go to the superclass and no observable fields are tracked, so
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            );
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.userImage = (android.widget.ImageView) bindings[1];
        this.userImage.setTag(null);
        this.refNumberOrDocTypeName = (android.widget.TextView) bindings[2];
        this.refNumberOrDocTypeName.setTag(null);
        this.docTypeNameView = (android.widget.TextView) bindings[3];
        this.docTypeNameView.setTag(null);
        this.dateView = (android.widget.TextView) bindings[4];
        this.dateView.setTag(null);
        this.usernameView = (android.widget.TextView) bindings[5];
        this.usernameView.setTag(null);
        this.clickTarget = (android.view.View) bindings[6];
        this.clickTarget.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies inside mask 0xa, so the first pass fills every view, with a null item
                // if none is set yet, and also attaches the listener.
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

    /**
     * Unknown ids return false; a value of the wrong type fails at the cast with
     * ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.handler == variableId) {
            setHandler((com.dornevan.callback.OnItemListener) variable);
        }
        else if (BR.item == variableId) {
            setItem((com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized) variable);
        }
        else if (BR.rootItem == variableId) {
            setRootItem((com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable com.dornevan.callback.OnItemListener Handler) {
        // The handler bit 0x1 is outside mask 0xa, so this setter rewrites no view; the click
        // callback reads the new value.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    public void setItem(@Nullable com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized Item) {
        this.mItem = Item;
        synchronized(this) {
            // The item bit 0x2 makes the next pass reload the image and every text and visibility
            // value.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setRootItem(@Nullable com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem RootItem) {
        this.mRootItem = RootItem;
        synchronized(this) {
            // The rootItem bit 0x4 is outside every mask used in executeBindings; the value is
            // only read on click.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.rootItem);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the lock, so a bit a setter sets during this pass
        // carries over to the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dornevan.callback.OnItemListener handler = mHandler;
        com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized item = mItem;
        com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem rootItem = mRootItem;
        java.lang.String displayDate = null;
        java.lang.String itemRefNumberOrDocTypeName = null;
        java.lang.String itemDisplayUsername = null;
        java.lang.String itemDocTypeName = null;
        boolean refNumberOrDocTypeNameVisible = false;
        java.lang.String itemDocRefNumber = null;
        boolean docRefNumberVisible = false;
        java.lang.Integer itemUserId = null;
        boolean dateVisible = false;
        boolean usernameVisible = false;

        // 0xa is the item bit 0x2 plus the initial bit 0x8. With a null item every string and
        // userId stay null and all four visibility flags are false.
        if ((dirtyFlags & 0xaL) != 0) {
            if (item != null) {
                // read item.docRefNumber
                itemDocRefNumber = item.getDocRefNumber();
                // read item.displayDate
                displayDate = item.getDisplayDate();
                // read item.docTypeName
                itemDocTypeName = item.getDocTypeName();
                // read item.displayUsername
                itemDisplayUsername = item.getDisplayUsername();
                // read item.userId
                itemUserId = item.getUserId();
                // read item.refNumberOrDocTypeName
                itemRefNumberOrDocTypeName = item.getRefNumberOrDocTypeName();
            }

            // read !TextUtils.isEmpty(item.docRefNumber)
            docRefNumberVisible = !android.text.TextUtils.isEmpty(itemDocRefNumber);
            // read !TextUtils.isEmpty(item.displayDate)
            dateVisible = !android.text.TextUtils.isEmpty(displayDate);
            // read !TextUtils.isEmpty(item.displayUsername)
            usernameVisible = !android.text.TextUtils.isEmpty(itemDisplayUsername);
            // read !TextUtils.isEmpty(item.refNumberOrDocTypeName)
            refNumberOrDocTypeNameVisible = !android.text.TextUtils.isEmpty(itemRefNumberOrDocTypeName);
        }
        // Worked case: docRefNumber is empty and refNumberOrDocTypeName is "A-7".
        // refNumberOrDocTypeName is shown with "A-7", while docTypeNameView gets its text but
        // stays hidden.
        if ((dirtyFlags & 0xaL) != 0) {
            // itemUserId is an Integer and arrives as null when item is null or getUserId returns
            // null.
            com.dornevan.components.taskmanagement.utils.BindingUtils.loadUserImage(this.userImage, itemUserId, true);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.refNumberOrDocTypeName, itemRefNumberOrDocTypeName);
            com.dornevan.utils.BindingUtils.setVisibility(this.refNumberOrDocTypeName, refNumberOrDocTypeNameVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.docTypeNameView, itemDocTypeName);
            // the type name is shown only when a reference number is present
            com.dornevan.utils.BindingUtils.setVisibility(this.docTypeNameView, docRefNumberVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateView, displayDate);
            com.dornevan.utils.BindingUtils.setVisibility(this.dateView, dateVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usernameView, itemDisplayUsername);
            com.dornevan.utils.BindingUtils.setVisibility(this.usernameView, usernameVisible);
        }
        // The listener is attached only on the initial bind; it reads mHandler and mRootItem at
        // tap time.
        if ((dirtyFlags & 0x8L) != 0) {
            this.clickTarget.setOnClickListener(mCallback4);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // handler
        com.dornevan.callback.OnItemListener handler = mHandler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // rootItem
        com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem rootItem = mRootItem;



        // A tap with no handler set does nothing; otherwise onItem receives mRootItem, which may
        // be null, rather than item.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {


            handler.onItem(rootItem);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): item
        flag 2 (0x4L): rootItem
        flag 3 (0x8L): initial bind
    flag mapping end*/
}
