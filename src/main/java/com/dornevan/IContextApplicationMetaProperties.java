package com.dornevan;

import android.app.Activity;
import android.content.Context;

import com.dornevan.dal.LocationManagerConfigurations;
import com.dornevan.dal.QuatenusDevice;
import com.dornevan.dialogs.PickerDialog;

/**
 * Application properties that need a screen or a context: location settings, the device picker and
 * the secure-connection key. Registered in ServiceFactory under this interface.
 */
public interface IContextApplicationMetaProperties {

    /** Location request settings of the application; null for the defaults. */
    LocationManagerConfigurations getLocationManagerConfigurations();

    /** Lets the user pick one of the Quatenus devices, reporting the choice to the listener. */
    void showQuatenusDevices(Activity activity, PickerDialog.PickerDialogListener<QuatenusDevice> pickerDialogListener);

    /** Called when the secure-connection key icon of a screen is tapped. */
    void onSecureKeyClick(Context context);
}
