/*
 * Exposes the four id'd contact views of the radar marker dialog and the marker it shows. It also
 * offers static entry points that build a binding, either by inflating dialog_radar or by
 * attaching to an already inflated view. Every entry point ends in ViewDataBinding's
 * inflateInternal or bind with the dialog_radar layout id; the non-deprecated overloads only
 * supply the default binding component. The subclass stores the marker through setMarker and
 * pushes its values into the views.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dal.MarkerDetails;

/**
 * Binding for the radar marker dialog: image, title, address, state and contacts of one marker.
 */
public abstract class DialogRadarBinding extends ViewDataBinding {
  @NonNull
  public final TextView email;

  @NonNull
  public final ImageView phone;

  @NonNull
  public final TextView phoneNumber;

  @NonNull
  public final ImageView sendEmail;

  /**
   * Last marker handed to setMarker; getMarker returns it and the subclass reads it when it
   * rebinds.
   */
  @Bindable
  protected MarkerDetails mMarker;

  protected DialogRadarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView email,
      ImageView phone,
      TextView phoneNumber,
      ImageView sendEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.email = email;
    this.phone = phone;
    this.phoneNumber = phoneNumber;
    this.sendEmail = sendEmail;
  }

  /**
   * The implementation stores the marker in mMarker, sets its dirty bit and requests a rebind;
   * passing null blanks the dialog's fields on the next pass.
   */
  public abstract void setMarker(@Nullable MarkerDetails marker);

  @Nullable
  public MarkerDetails getMarker() {
    return mMarker;
  }

  @NonNull
  public static DialogRadarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRadarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogRadarBinding>inflateInternal(inflater, R.layout.dialog_radar, root, attachToRoot, component);
  }

  @NonNull
  public static DialogRadarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRadarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false inflates the layout detached, so its XML layout
    // parameters are not applied and the caller must add the root view to a parent itself.
    return ViewDataBinding.<DialogRadarBinding>inflateInternal(inflater, R.layout.dialog_radar, null, false, component);
  }

  /**
   * Wraps a view that already holds the dialog_radar hierarchy instead of inflating a new one.
   */
  public static DialogRadarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogRadarBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogRadarBinding)bind(component, view, R.layout.dialog_radar);
  }
}
