/*
 * Declares the five typed view fields for the fragment_task_view_digital_objects layout: an add
 * icon, its container, two titles and the list of digital objects. It also declares static inflate
 * and bind factories for that layout. The default-component overloads forward to deprecated
 * overloads, which call ViewDataBinding's inflateInternal or bind with
 * R.layout.fragment_task_view_digital_objects. Subclasses supply the views through the protected
 * constructor, which stores them in final fields.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

public abstract class FragmentTaskViewDigitalObjectsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView addDigitalObject;

  @NonNull
  public final LinearLayout addDocumentContainer;

  @NonNull
  public final TextView documentstitle;

  @NonNull
  public final ListView listviewTaskDigitalObjects;

  @NonNull
  public final TextView titleTaskDigitalObjects;

  /**
   * The five views arrive already resolved and cast; this constructor stores them in argument
   * order and passes _localFieldCount on to ViewDataBinding.
   */
  protected FragmentTaskViewDigitalObjectsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView addDigitalObject, LinearLayout addDocumentContainer,
      TextView documentstitle, ListView listviewTaskDigitalObjects,
      TextView titleTaskDigitalObjects) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addDigitalObject = addDigitalObject;
    this.addDocumentContainer = addDocumentContainer;
    this.documentstitle = documentstitle;
    this.listviewTaskDigitalObjects = listviewTaskDigitalObjects;
    this.titleTaskDigitalObjects = titleTaskDigitalObjects;
  }

  @NonNull
  public static FragmentTaskViewDigitalObjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default binding component, which may be null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewDigitalObjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new tree is added to root; with false, root, if non-null,
    // supplies only layout parameters.
    return ViewDataBinding.<FragmentTaskViewDigitalObjectsBinding>inflateInternal(inflater, R.layout.fragment_task_view_digital_objects, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTaskViewDigitalObjectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewDigitalObjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false give an unattached tree without parent layout parameters.
    return ViewDataBinding.<FragmentTaskViewDigitalObjectsBinding>inflateInternal(inflater, R.layout.fragment_task_view_digital_objects, null, false, component);
  }

  public static FragmentTaskViewDigitalObjectsBinding bind(@NonNull View view) {
    // Binds an existing tree instead of inflating a new one, using the default binding component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskViewDigitalObjectsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for a view inflated from fragment_task_view_digital_objects; the layout
    // id selects the matching binding class.
    return (FragmentTaskViewDigitalObjectsBinding)bind(component, view, R.layout.fragment_task_view_digital_objects);
  }
}
