/*
 * Declares the binding type for the item_choose_locations layout: one CheckBox field plus a
 * bindable ItemChooseLocation item. setItem is abstract so the concrete binding can mark its own
 * dirty state when the item changes, while getItem just returns the last stored value. The static
 * inflate and bind methods all resolve to that layout, with component-less overloads using
 * DataBindingUtil.getDefaultComponent().
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.fragments.task.common.ItemChooseLocation;

public abstract class ItemChooseLocationsBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox checkbox;
    /**
     * Holds the current row item; written by the concrete setItem and read back by getItem and by
     * the binding pass.
     */
    @Bindable
    protected ItemChooseLocation mItem;

    protected ItemChooseLocationsBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CheckBox checkbox) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkbox = checkbox;
    }

    /**
     * Implementations store the item and schedule a rebind of the check state and title.
     */
    public abstract void setItem(@Nullable ItemChooseLocation item);

    @Nullable
    public ItemChooseLocation getItem() {
        // Returns null until an item has been set.
        return mItem;
    }

    @NonNull
    public static ItemChooseLocationsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemChooseLocationsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        // The layout id ties every inflate overload to item_choose_locations.
        return ViewDataBinding.<ItemChooseLocationsBinding>inflateInternal(inflater, R.layout.item_choose_locations, parent, attachToParent, component);
    }

    @NonNull
    public static ItemChooseLocationsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemChooseLocationsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Inflates detached with no parent.
        return ViewDataBinding.<ItemChooseLocationsBinding>inflateInternal(inflater, R.layout.item_choose_locations, null, false, component);
    }

    public static ItemChooseLocationsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemChooseLocationsBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the generic binding found for this view to this type.
        return (ItemChooseLocationsBinding)bind(component, view, R.layout.item_choose_locations);
    }
}
