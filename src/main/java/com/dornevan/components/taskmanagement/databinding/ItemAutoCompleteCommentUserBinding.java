/*
 * Declares the binding type for the item_auto_complete_comment_user layout, exposing a separator
 * View and a text view as public final fields and carrying no bindable variables. The static
 * inflate and bind methods all resolve to that layout; the overloads without a component fall back
 * to DataBindingUtil.getDefaultComponent(), and the deprecated ones accept a component explicitly.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

public abstract class ItemAutoCompleteCommentUserBinding extends ViewDataBinding {
    @NonNull
    public final View sep;
    @NonNull
    public final TextView showText;

    protected ItemAutoCompleteCommentUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View sep, TextView showText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.sep = sep;
        this.showText = showText;
    }

    @NonNull
    public static ItemAutoCompleteCommentUserBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes through to the four-argument form with the default component, so the parent only
        // supplies layout params unless attachToParent is true.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemAutoCompleteCommentUserBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        return ViewDataBinding.<ItemAutoCompleteCommentUserBinding>inflateInternal(inflater, R.layout.item_auto_complete_comment_user, parent, attachToParent, component);
    }

    @NonNull
    public static ItemAutoCompleteCommentUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemAutoCompleteCommentUserBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Inflates with no parent and without attaching, so the root gets no parent-derived layout
        // params.
        return ViewDataBinding.<ItemAutoCompleteCommentUserBinding>inflateInternal(inflater, R.layout.item_auto_complete_comment_user, null, false, component);
    }

    public static ItemAutoCompleteCommentUserBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemAutoCompleteCommentUserBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated view of this layout and casts the result to this type.
        return (ItemAutoCompleteCommentUserBinding)bind(component, view, R.layout.item_auto_complete_comment_user);
    }
}
