/*
 * Binding class for the preference_searchlist_row_2 row layout, with typed fields for its image,
 * AppCompat image view, label text, radio button and wrapper view. Static inflate and bind create
 * or attach an instance through ViewDataBinding using R.layout.preference_searchlist_row_2. The
 * overloads without a component pass DataBindingUtil.getDefaultComponent() on to the deprecated
 * ones that take one. PreferenceSearchlistRow2BindingImpl supplies the views.
 */
package com.dornevan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.R;

public abstract class PreferenceSearchlistRow2Binding extends ViewDataBinding {

    @NonNull
    public final ImageView image;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView preferenceSearchlistRowImageView;

    @NonNull
    public final TextView preferenceSearchlistRowTextView;

    @NonNull
    public final RadioButton radioButton;

    /**
     * Typed only as View, so callers get no widget-specific methods from this field.
     */
    @NonNull
    public final View wrapper;

    /**
     * _localFieldCount is the number of observable fields ViewDataBinding tracks;
     * PreferenceSearchlistRow2BindingImpl passes 0.
     */
    protected PreferenceSearchlistRow2Binding(Object _bindingComponent, View _root, int _localFieldCount,
                                              ImageView image, androidx.appcompat.widget.AppCompatImageView preferenceSearchlistRowImageView,
                                              TextView preferenceSearchlistRowTextView, RadioButton radioButton, View wrapper) {
        super(_bindingComponent, _root, _localFieldCount);
        this.image = image;
        this.preferenceSearchlistRowImageView = preferenceSearchlistRowImageView;
        this.preferenceSearchlistRowTextView = preferenceSearchlistRowTextView;
        this.radioButton = radioButton;
        this.wrapper = wrapper;
    }

    @NonNull
    public static PreferenceSearchlistRow2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Suited to list rows: passing the parent with attachToRoot false gives the row the
        // parent's layout params without adding it to the parent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PreferenceSearchlistRow2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (PreferenceSearchlistRow2Binding) ViewDataBinding.inflateInternal(inflater, R.layout.preference_searchlist_row_2, root, attachToRoot, component);
    }

    @NonNull
    public static PreferenceSearchlistRow2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PreferenceSearchlistRow2Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the row's root gets no layout params from a container.
        return (PreferenceSearchlistRow2Binding) ViewDataBinding.inflateInternal(inflater, R.layout.preference_searchlist_row_2, null, false, component);
    }

    public static PreferenceSearchlistRow2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PreferenceSearchlistRow2Binding bind(@NonNull View view, @Nullable Object component) {
        // Attaches this binding type to a view already inflated from the row layout by casting the
        // inherited bind result.
        return (PreferenceSearchlistRow2Binding) bind(component, view, R.layout.preference_searchlist_row_2);
    }
}
