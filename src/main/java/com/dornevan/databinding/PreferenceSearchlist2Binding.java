/*
 * Binding class for the preference_searchlist_2 layout, with typed fields for its toolbar, search
 * EditText, swipe-refresh container, RecyclerView and empty-list message. The static inflate and
 * bind methods create or attach an instance through ViewDataBinding using
 * R.layout.preference_searchlist_2. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() on to the deprecated overloads that take one.
 * PreferenceSearchlist2BindingImpl supplies the views to the constructor.
 */
package com.dornevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dornevan.R;

public abstract class PreferenceSearchlist2Binding extends ViewDataBinding {

    @NonNull
    public final TextView emptyMessage;

    @NonNull
    public final EditText preferenceSearchlistEditText;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final Toolbar toolbar;

    /**
     * _localFieldCount tells ViewDataBinding how many observable fields to track;
     * PreferenceSearchlist2BindingImpl passes 0.
     */
    protected PreferenceSearchlist2Binding(Object _bindingComponent, View _root, int _localFieldCount,
                                           TextView emptyMessage, EditText preferenceSearchlistEditText, RecyclerView recyclerView,
                                           SwipeRefreshLayout swipeRefreshLayout, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyMessage = emptyMessage;
        this.preferenceSearchlistEditText = preferenceSearchlistEditText;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.toolbar = toolbar;
    }

    @NonNull
    public static PreferenceSearchlist2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout params and the view is not added to
        // it; with true, the inflated view is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PreferenceSearchlist2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (PreferenceSearchlist2Binding) ViewDataBinding.inflateInternal(inflater, R.layout.preference_searchlist_2, root, attachToRoot, component);
    }

    @NonNull
    public static PreferenceSearchlist2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PreferenceSearchlist2Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with a null parent and no attach, so the root view gets no layout params from a
        // parent.
        return (PreferenceSearchlist2Binding) ViewDataBinding.inflateInternal(inflater, R.layout.preference_searchlist_2, null, false, component);
    }

    public static PreferenceSearchlist2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PreferenceSearchlist2Binding bind(@NonNull View view, @Nullable Object component) {
        // Meant for a view already inflated from this layout; the inherited bind result is cast to
        // this type.
        return (PreferenceSearchlist2Binding) bind(component, view, R.layout.preference_searchlist_2);
    }
}
