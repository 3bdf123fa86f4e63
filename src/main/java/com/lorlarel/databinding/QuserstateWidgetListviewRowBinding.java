/*
 * Holds typed references to every view in the user-state list row layout, so callers reach them as
 * fields instead of looking them up by id. A concrete subclass builds it: it resolves the views
 * from the inflated layout and passes them to the protected constructor. The static inflate
 * methods inflate the row layout through ViewDataBinding.inflateInternal. The bind methods wrap an
 * already inflated root view of that layout. The overloads without a component use
 * DataBindingUtil's default component.
 */
package com.lorlarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.view.AutoTextColorTextView;
import com.lorlarel.R;

/**
 * Every field is final and set once in the constructor, so a binding always points at the same
 * view instances for its whole life.
 */
public abstract class QuserstateWidgetListviewRowBinding extends ViewDataBinding {
    @NonNull
    public final AutoTextColorTextView listviewEditCurrentStateTime;

    @NonNull
    public final AutoTextColorTextView listviewEditCurrentStateTimeTitle;

    @NonNull
    public final TextView listviewEditTextDate;

    @NonNull
    public final AutoTextColorTextView listviewEditTextMacroState;

    @NonNull
    public final AutoTextColorTextView listviewEditTextName;

    @NonNull
    public final AutoTextColorTextView listviewEditTextState;

    @NonNull
    public final TextView listviewEditTextTime;

    @NonNull
    public final LinearLayout listviewMiddleLayout;

    @NonNull
    public final ImageView listviewRowPhoto;

    @NonNull
    public final LinearLayout listviewStateColor;

    @NonNull
    public final LinearLayout listviewSyncLayout;

    @NonNull
    public final AppCompatImageView resourceGroupCollapse;

    @NonNull
    public final TextView resourceGroupTitle;

    @NonNull
    public final FrameLayout resourceGroupWrapper;

    /**
     * A plain View rather than a widget, so any view type in the layout can fill this slot.
     */
    @NonNull
    public final View resourceGroupWrapperClick;

    @NonNull
    public final FrameLayout stateWrapper;

    @NonNull
    public final RelativeLayout whiteborder;

    /**
     * Takes the resolved views in a fixed order, and subclasses must pass them in exactly that
     * order because several parameters share a type. Two adjacent AutoTextColorTextView arguments,
     * for example, would compile if swapped but would bind the wrong views. _localFieldCount is
     * the number of observable fields the subclass tracks, and it goes to the superclass
     * unchanged.
     */
    protected QuserstateWidgetListviewRowBinding(Object _bindingComponent, View _root,
            int _localFieldCount, AutoTextColorTextView listviewEditCurrentStateTime,
            AutoTextColorTextView listviewEditCurrentStateTimeTitle,
            TextView listviewEditTextDate, AutoTextColorTextView listviewEditTextMacroState,
            AutoTextColorTextView listviewEditTextName, AutoTextColorTextView listviewEditTextState,
            TextView listviewEditTextTime, LinearLayout listviewMiddleLayout,
            ImageView listviewRowPhoto, LinearLayout listviewStateColor,
            LinearLayout listviewSyncLayout, AppCompatImageView resourceGroupCollapse,
            TextView resourceGroupTitle, FrameLayout resourceGroupWrapper,
            View resourceGroupWrapperClick, FrameLayout stateWrapper,
            RelativeLayout whiteborder) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listviewEditCurrentStateTime = listviewEditCurrentStateTime;
        this.listviewEditCurrentStateTimeTitle = listviewEditCurrentStateTimeTitle;
        this.listviewEditTextDate = listviewEditTextDate;
        this.listviewEditTextMacroState = listviewEditTextMacroState;
        this.listviewEditTextName = listviewEditTextName;
        this.listviewEditTextState = listviewEditTextState;
        this.listviewEditTextTime = listviewEditTextTime;
        this.listviewMiddleLayout = listviewMiddleLayout;
        this.listviewRowPhoto = listviewRowPhoto;
        this.listviewStateColor = listviewStateColor;
        this.listviewSyncLayout = listviewSyncLayout;
        this.resourceGroupCollapse = resourceGroupCollapse;
        this.resourceGroupTitle = resourceGroupTitle;
        this.resourceGroupWrapper = resourceGroupWrapper;
        this.resourceGroupWrapperClick = resourceGroupWrapperClick;
        this.stateWrapper = stateWrapper;
        this.whiteborder = whiteborder;
    }

    /**
     * Inflates the row into root, attaching it only when attachToRoot is true. When root is given
     * but not attached, the root can still supply layout parameters to the inflated row.
     */
    @NonNull
    public static QuserstateWidgetListviewRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Same as the three-argument inflate but with an explicit binding component. A null component
     * is passed through as is.
     */
    @NonNull
    @Deprecated
    public static QuserstateWidgetListviewRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        return inflateInternal(inflater, R.layout.quserstate_widget_listview_row, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching, so the row's root gets no layout parameters
     * from a container until the caller adds it to one.
     */
    @NonNull
    public static QuserstateWidgetListviewRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static QuserstateWidgetListviewRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return inflateInternal(inflater, R.layout.quserstate_widget_listview_row, null, false, component);
    }

    /**
     * The view must be the root of the row layout, because binding is looked up against
     * R.layout.quserstate_widget_listview_row.
     */
    public static QuserstateWidgetListviewRowBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static QuserstateWidgetListviewRowBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The superclass bind returns a general ViewDataBinding, and the cast narrows it to this
        // row type for the caller.
        return (QuserstateWidgetListviewRowBinding)bind(component, view, R.layout.quserstate_widget_listview_row);
    }
}
