/*
 * Binds a TaskDigitalObject and an OnItemListener to a six-view layout. Each setter stores its
 * value, sets a dirty bit and calls requestRebind; executeBindings then copies the object's name,
 * file size, error message and image into the views. The dirty bits are 0x1 for the listener, 0x2
 * for the object and 0x4 for a full refresh, and they are read and cleared under the instance
 * lock. A click on the click view goes through mCallback7 to _internalCallbackOnClick, which hands
 * the current object to the current listener.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevan.callback.OnItemListener;
import com.dornevan.components.taskmanagement.BR;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.generated.callback.OnClickListener;

public class TaskDigitalObjectDetailBindingImpl extends TaskDigitalObjectDetailBinding implements OnClickListener.Listener {

    /**
     * Both stay null, so mapBindings gets no included layouts and no views looked up by id alone.
     */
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
    private final android.widget.FrameLayout mboundView0;
    /**
     * The views at binding indexes 0 and 1 are kept in this class; indexes 2 to 5 are passed to
     * the superclass fields.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    // listeners
    private final android.view.View.OnClickListener mCallback7;

    public TaskDigitalObjectDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 is the number of bound views; mapBindings returns them in an array indexed 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private TaskDigitalObjectDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Tags are cleared on every mapped view after lookup, while the root instead gets the
        // binding's own tag through setRootTag.
        this.click.setTag(null);
        this.error.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mimeType.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new OnClickListener(this, 1);
        // Starts with only the 0x4 bit set. The first executeBindings therefore sets the click
        // listener and, because 0x4 lies inside the 0x6 mask, also fills every view from the
        // object, even while the object is still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so any pending 0x1 or 0x2 bits are replaced; 0x4
                // alone still passes both masks in executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set, including 0x1 from setItemListener, even though that
        // bit changes no view.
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
        // An unknown id returns false, so the caller can tell the variable is not part of this
        // layout; a value of the wrong type makes the cast throw ClassCastException.
        if (BR.itemListener == variableId) {
            setItemListener((OnItemListener) variable);
        }
        else if (BR.digitalObject == variableId) {
            setDigitalObject((TaskDigitalObject) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemListener(@Nullable OnItemListener ItemListener) {
        this.mItemListener = ItemListener;
        synchronized(this) {
            // Bit 0x1 lies outside both masks in executeBindings, so a rebind after only this
            // setter changes no view. The new listener still takes effect, because the click
            // handler reads mItemListener when the click happens.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.itemListener);
        super.requestRebind();
    }
    @Override
    public void setDigitalObject(@Nullable TaskDigitalObject DigitalObject) {
        this.mDigitalObject = DigitalObject;
        synchronized(this) {
            // Bit 0x2 lies inside the 0x6 mask, so the next pass refreshes text, image and
            // visibility. For example, flags 0x2 pass (0x2 & 0x6) but fail (0x2 & 0x4), so the
            // click listener is not set again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.digitalObject);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so every change notification is reported as unhandled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a setter that runs during the pass
        // sets its bit again and is picked up by the next pass rather than lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String digitalObjectFileSize = null;
        java.lang.String digitalObjectName = null;
        android.graphics.drawable.Drawable digitalObjectImage = null;
        java.lang.String digitalObjectErrorMessage = null;
        boolean digitalObjectFileSizeNotEmpty = false;
        boolean digitalObjectErrorMessageNotEmpty = false;
        com.dornevan.components.taskmanagement.dos.TaskDigitalObject digitalObject = mDigitalObject;

        if ((dirtyFlags & 0x6L) != 0) {

                // With a null object all four values stay null, so both NotEmpty flags are false
                // and the texts and the image are cleared.
                if (digitalObject != null) {
                    // read digitalObject.fileSize
                    digitalObjectFileSize = digitalObject.getFileSize();
                    // read digitalObject.name
                    digitalObjectName = digitalObject.getName();
                    // read digitalObject.image
                    digitalObjectImage = digitalObject.getImage();
                    // read digitalObject.errorMessage
                    digitalObjectErrorMessage = digitalObject.getErrorMessage();
                }

                // read !android.text.TextUtils.isEmpty(digitalObject.fileSize)
                digitalObjectFileSizeNotEmpty = !android.text.TextUtils.isEmpty(digitalObjectFileSize);
                // read !android.text.TextUtils.isEmpty(digitalObject.errorMessage)
                digitalObjectErrorMessageNotEmpty = !android.text.TextUtils.isEmpty(digitalObjectErrorMessage);
        }

        // The listener is attached only on a full refresh, which the constructor always triggers.
        if ((dirtyFlags & 0x4L) != 0) {

            this.click.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The error view and the mimeType view, which shows the file size, receive a
            // visibility of true only when their strings are non-empty; the name is set with no
            // visibility change.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.error, digitalObjectErrorMessage);
            com.dornevan.utils.BindingUtils.setVisibility(this.error, digitalObjectErrorMessageNotEmpty);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, digitalObjectImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mimeType, digitalObjectFileSize);
            com.dornevan.utils.BindingUtils.setVisibility(this.mimeType, digitalObjectFileSizeNotEmpty);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, digitalObjectName);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // itemListener
        com.dornevan.callback.OnItemListener itemListener = mItemListener;
        // digitalObject
        com.dornevan.components.taskmanagement.dos.TaskDigitalObject digitalObject = mDigitalObject;
        // itemListener != null
        boolean itemListenerJavaLangObjectNull = false;



        // Both fields were copied to locals first, so a concurrent setter cannot swap them between
        // the null check and the call. digitalObject may still be null and is passed on as is.
        itemListenerJavaLangObjectNull = (itemListener) != (null);
        if (itemListenerJavaLangObjectNull) {


            itemListener.onItem(digitalObject);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
