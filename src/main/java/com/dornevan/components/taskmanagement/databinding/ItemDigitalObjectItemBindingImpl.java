/*
 * Fills one attachment row from a TaskDigitalObject and routes taps on a click-target view to two
 * listener variables. Each setter stores its value, sets its bit in mDirtyFlags under the object
 * lock and requests a rebind. executeBindings later takes and clears those bits, rewriting text,
 * icon and visibility only when the item bit or the initial-bind bit (mask 0x11) is set, and
 * attaching the listeners only on the initial bind. The callbacks read mHandler, mLongHandler and
 * mRootItem at tap time, so changing them needs no view update.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevan.components.taskmanagement.BR;
import com.dornevan.utils.BindingUtils;
import com.dornevan.utils.DateUtils;

public class ItemDigitalObjectItemBindingImpl extends ItemDigitalObjectItemBinding implements com.dornevan.components.taskmanagement.generated.callback.OnClickListener.Listener, com.dornevan.components.taskmanagement.generated.callback.OnLongClickListener.Listener {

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
    private final android.view.View clickTarget;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnLongClickListener mCallback1;

    public ItemDigitalObjectItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout yields seven tagged views: the root frame at index 0, the five text views at
        // 1 to 5 and the click target at 6. mapBindings collects them into the array used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemDigitalObjectItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The five TextViews are handed to the superclass constructor, and the 0 means no
        // observable fields are tracked, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        // Each captured view has its tag cleared once mapBindings has used it to locate the view;
        // setRootTag then links root to this binding.
        this.rootFrame.setTag(null);
        this.clickTarget = (android.view.View) bindings[6];
        this.clickTarget.setTag(null);
        this.tvDigitalObjectDate.setTag(null);
        this.tvDigitalObjectError.setTag(null);
        this.tvDigitalObjectFilename.setTag(null);
        this.tvDigitalObjectNotes.setTag(null);
        this.tvDigitalObjectSize.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.dornevan.components.taskmanagement.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.dornevan.components.taskmanagement.generated.callback.OnLongClickListener(this, 1);
        // The first executeBindings sees only 0x10, so it attaches both listeners and also fills
        // the text views while item is still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so a pending item bit is dropped, but 0x10
                // alone already passes the 0x11 mask and the item is rebound anyway.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is true from any setter or invalidateAll until the next executeBindings clears
            // the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an id this layout does not declare. A value of the wrong type fails at the
     * cast with ClassCastException, while null is stored as is.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.item == variableId) {
            setItem((com.dornevan.components.taskmanagement.dos.TaskDigitalObject) variable);
        }
        else if (BR.rootItem == variableId) {
            setRootItem((com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem) variable);
        }
        else if (BR.longHandler == variableId) {
            setLongHandler((com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.OnItemResultListener) variable);
        }
        else if (BR.handler == variableId) {
            setHandler((com.dornevan.callback.OnItemListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.dornevan.components.taskmanagement.dos.TaskDigitalObject Item) {
        // The field is written before the bit is set, so a binding pass that sees the bit also
        // sees the new value; requestRebind defers view work to executeBindings.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setRootItem(@Nullable com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem RootItem) {
        this.mRootItem = RootItem;
        synchronized(this) {
            // Bits 0x2, 0x4 and 0x8 from this and the next two setters lie outside both masks in
            // executeBindings, so they rewrite no view; the new values are read when the click
            // target fires.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.rootItem);
        super.requestRebind();
    }
    public void setLongHandler(@Nullable com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.OnItemResultListener LongHandler) {
        this.mLongHandler = LongHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.longHandler);
        super.requestRebind();
    }
    public void setHandler(@Nullable com.dornevan.callback.OnItemListener Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock lets a setter called during this pass leave
        // its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dornevan.components.taskmanagement.dos.TaskDigitalObject item = mItem;
        com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem rootItem = mRootItem;
        com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.OnItemResultListener longHandler = mLongHandler;
        com.dornevan.callback.OnItemListener handler = mHandler;
        java.lang.String itemPendingDigitalDocumentError = null;
        java.lang.String itemNotes = null;
        long itemLastUpdatedDateAsEpoch = 0;
        java.lang.String itemName = null;
        int itemSize = 0;
        java.lang.String dateAsString = null;
        java.lang.String humanReadableByteCount = null;
        boolean notesVisible = false;
        boolean errorVisible = false;
        android.graphics.drawable.Drawable itemIcon = null;

        // 0x11 combines the item bit 0x1 with the initial-bind bit 0x10. For example, setHandler
        // alone leaves 0x8, and 0x8 & 0x11 is 0, so nothing in this block runs.
        if ((dirtyFlags & 0x11L) != 0) {
            // With a null item the reads are skipped and the defaults stay: null strings, size 0
            // and epoch 0. Both visibility flags are then false, but the size and date helpers are
            // still called. The epoch is multiplied by 1000L, so a value of 1500 reaches
            // getDateDescription as 1500000.
            if (item != null) {
                // read item.pendingDigitalDocumentError
                itemPendingDigitalDocumentError = item.getPendingDigitalDocumentError();
                // read item.notes
                itemNotes = item.getNotes();
                // read item.lastUpdatedDateAsEpoch
                itemLastUpdatedDateAsEpoch = item.getLastUpdatedDateAsEpoch();
                // read item.name
                itemName = item.getName();
                // read item.size
                itemSize = item.getSize();
                // read item.icon
                itemIcon = item.getIcon();
            }

            // read !TextUtils.isEmpty(item.pendingDigitalDocumentError)
            errorVisible = !android.text.TextUtils.isEmpty(itemPendingDigitalDocumentError);
            // read !TextUtils.isEmpty(item.notes)
            notesVisible = !android.text.TextUtils.isEmpty(itemNotes);
            // read FileUtils.humanReadableByteCount(item.size, true)
            humanReadableByteCount = com.dornevan.utils.FileUtils.humanReadableByteCount(itemSize, true);
            // read DateUtils.getDateDescription(item.getLastUpdatedDateAsEpoch() * 1000, "dd/MMM/yyyy")
            dateAsString = DateUtils.getDateDescription((itemLastUpdatedDateAsEpoch) * (1000L), "dd/MMM/yyyy");
        }
        // Listeners are attached only on the initial bind; the two listener objects never change
        // and look up the current handlers when fired.
        if ((dirtyFlags & 0x10L) != 0) {
            this.clickTarget.setOnLongClickListener(mCallback1);
            this.clickTarget.setOnClickListener(mCallback2);
        }
        // Each visibility call uses the non-empty test of that view's own text, so an empty or
        // null error or notes string hides the view. The icon is set as both the left and the
        // start drawable.
        if ((dirtyFlags & 0x11L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDigitalObjectDate, dateAsString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDigitalObjectError, itemPendingDigitalDocumentError);
            BindingUtils.setVisibility(this.tvDigitalObjectError, errorVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.tvDigitalObjectFilename, itemIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableStart(this.tvDigitalObjectFilename, itemIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDigitalObjectFilename, itemName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDigitalObjectNotes, itemNotes);
            BindingUtils.setVisibility(this.tvDigitalObjectNotes, notesVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDigitalObjectSize, humanReadableByteCount);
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



        // A click with no handler set is ignored; otherwise onItem receives mRootItem, which may
        // be null, rather than item.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {


            handler.onItem(rootItem);
        }
    }
    /**
     * A long click calls longHandler with mRootItem and returns its answer. With no long handler
     * it returns false, so the view reports the long click as not consumed.
     */
    public final boolean _internalCallbackOnLongClick(int sourceId , android.view.View callbackArg_0) {
        // rootItem
        com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem rootItem = mRootItem;
        // longHandler
        com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.OnItemResultListener longHandler = mLongHandler;
        // longHandler != null
        boolean longHandlerJavaLangObjectNull = false;
        // longHandler.onItem(rootItem)
        boolean longHandlerOnItemRootItem = false;



        longHandlerJavaLangObjectNull = (longHandler) != (null);
        if (longHandlerJavaLangObjectNull) {


            longHandlerOnItemRootItem = longHandler.onItem(rootItem);
        }
        return longHandlerOnItemRootItem;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): rootItem
        flag 2 (0x4L): longHandler
        flag 3 (0x8L): handler
        flag 4 (0x10L): initial bind
    flag mapping end*/
}
