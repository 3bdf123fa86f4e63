package com.dornevan.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The platform date picker dialog (month from 0); the listener gets the date when it is set.
 */
public class QuatenusDatePickerDialog extends DatePickerDialog {

    public QuatenusDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }
}
