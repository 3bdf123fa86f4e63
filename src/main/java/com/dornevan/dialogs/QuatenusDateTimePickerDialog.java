package com.dornevan.dialogs;

import android.content.Context;

import com.dornevan.view.DateTimePicker;

/**
 * A {@link DateTimePickerDialog} opened at the given date and time (month from 0).
 */
public class QuatenusDateTimePickerDialog extends DateTimePickerDialog {

    public QuatenusDateTimePickerDialog(Context context, DateTimePicker.OnDateTimeChangedListener listener,
                                        int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        super(context, listener, year, monthOfYear, dayOfMonth, hourOfDay, minute);
    }
}
