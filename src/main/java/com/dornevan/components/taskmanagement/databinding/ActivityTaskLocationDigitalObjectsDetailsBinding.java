/*
 * Exposes the views of the digital objects screen as final fields and holds its two bindable
 * flags, whose setters the concrete binding implements to schedule a view update. The static
 * inflate and bind methods load or attach to the layout and return the binding the data binding
 * library maps to it; the forms without a component argument pass the default component.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevan.components.taskmanagement.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Binding for the digital documents of one task location: search box, list, empty text and add button.
 */
public abstract class ActivityTaskLocationDigitalObjectsDetailsBinding extends ViewDataBinding {
  /**
   * Each view field is final and non-null, set once from the constructor, so callers use them
   * without null checks.
   */
  @NonNull
  public final ImageView delete;

  @NonNull
  public final EditText filtertext;

  @NonNull
  public final FloatingActionButton floatingButton;

  @NonNull
  public final TextView noResults;

  @NonNull
  public final ImageView send;

  @NonNull
  public final RecyclerView taskLocalsDigitalObjectsRecycler;

  /**
   * Kept as a boxed Boolean, so it is null until set; the getter returns it unchanged.
   */
  @Bindable
  protected Boolean mIsEditMode;

  @Bindable
  protected Boolean mIsListEmpty;

  protected ActivityTaskLocationDigitalObjectsDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView delete,
      EditText filtertext,
      FloatingActionButton floatingButton,
      TextView noResults,
      ImageView send,
      RecyclerView taskLocalsDigitalObjectsRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.delete = delete;
    this.filtertext = filtertext;
    this.floatingButton = floatingButton;
    this.noResults = noResults;
    this.send = send;
    this.taskLocalsDigitalObjectsRecycler = taskLocalsDigitalObjectsRecycler;
  }

  /**
   * Implemented to store the value, mark it dirty and request a rebind; the views change in a
   * later binding pass, not during this call.
   */
  public abstract void setIsEditMode(@Nullable Boolean isEditMode);

  @Nullable
  public Boolean getIsEditMode() {
    return mIsEditMode;
  }

  public abstract void setIsListEmpty(@Nullable Boolean isListEmpty);

  @Nullable
  public Boolean getIsListEmpty() {
    return mIsListEmpty;
  }

  @NonNull
  public static ActivityTaskLocationDigitalObjectsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, so this matches the four-argument form when no component was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTaskLocationDigitalObjectsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the caller must add the
    // view itself.
    return ViewDataBinding.<ActivityTaskLocationDigitalObjectsDetailsBinding>inflateInternal(inflater, R.layout.activity_task_location_digital_objects_details, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTaskLocationDigitalObjectsDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTaskLocationDigitalObjectsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated root gets no layout parameters from a container.
    return ViewDataBinding.<ActivityTaskLocationDigitalObjectsDetailsBinding>inflateInternal(inflater, R.layout.activity_task_location_digital_objects_details, null, false, component);
  }

  public static ActivityTaskLocationDigitalObjectsDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTaskLocationDigitalObjectsDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from this layout and casts the result to this type.
    return (ActivityTaskLocationDigitalObjectsDetailsBinding)bind(component, view, R.layout.activity_task_location_digital_objects_details);
  }
}
