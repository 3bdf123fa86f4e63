/*
 * Turns one MarkerDetails into the radar dialog's contents. The constructor finds the ten views
 * with mapBindings and marks everything dirty. setMarker sets its own dirty bit. Both paths end in
 * requestRebind, so executeBindings later writes the views. mDirtyFlags is the shared state: bit
 * 0x1 means the marker changed, bit 0x2 means a full refresh, and executeBindings takes and clears
 * both under the object's lock.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.BR;
import com.dornevan.components.taskmanagement.R;

/**
 * Binding for dialog_radar. Slot 1 shows the marker image, 2 its title, 3 its address, 4 its state
 * description and 5 the state date; email and phone number are shown as text for the click handlers to read.
 */
public class DialogRadarBindingImpl extends DialogRadarBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The phone and send_email icons carry no expression, so they are found by id and take
        // slots 8 and 9, after slots 0 to 7 of the bound views; hence the 10 passed to
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.phone, 8);
        sViewsWithIds.put(R.id.send_email, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;

    public DialogRadarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Every cast in the private constructor relies on these slot numbers matching the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private DialogRadarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            );
        // Clearing the tags drops the lookup markers that mapBindings used to find these views;
        // the root then gets its own tag through setRootTag.
        this.email.setTag(null);
        this.phoneNumber.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so it replaces any pending marker bit; the
                // full-refresh bit alone already makes executeBindings rewrite every view.
                mDirtyFlags = 0x2L;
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
        if (BR.marker == variableId) {
            setMarker((com.dornevan.components.taskmanagement.dal.MarkerDetails) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMarker(@Nullable com.dornevan.components.taskmanagement.dal.MarkerDetails Marker) {
        this.mMarker = Marker;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.marker);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the lock means a setMarker during the view updates
        // leaves its bit set for the next pass instead of being cleared with this one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the marker once into a local, so all seven values come from the same object even
        // if setMarker runs meanwhile.
        com.dornevan.components.taskmanagement.dal.MarkerDetails mMarker = this.mMarker;
        android.graphics.drawable.Drawable markerImage = null;
        java.lang.String markerTitle = null;
        java.lang.String markerAddress = null;
        java.lang.String markerStateDescription = null;
        java.lang.String markerDateFormated = null;
        java.lang.String markerEmail = null;
        java.lang.String markerPhone = null;

        // A null marker leaves every value null, which clears the image and the texts.
        if ((dirtyFlags & 0x3L) != 0) {

                if (mMarker != null) {
                    markerImage = mMarker.getImage();
                    markerTitle = mMarker.getTitle();
                    markerAddress = mMarker.getAddress();
                    markerStateDescription = mMarker.getStateDescription();
                    markerDateFormated = mMarker.getDateFormated();
                    markerEmail = mMarker.getEmail();
                    markerPhone = mMarker.getPhone();
                }
        }
        // Worked example: after construction the flags are 0x2, and 0x2 & 0x3 is nonzero, so every
        // view is written; after setMarker alone the flags are 0x1, which also passes.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, markerImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, markerTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, markerAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, markerStateDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, markerDateFormated);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.email, markerEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneNumber, markerPhone);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
