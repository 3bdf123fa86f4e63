/*
 * Wraps a DateTimePicker in an AlertDialog whose OK and Cancel buttons both call onClick. The
 * public constructor unpacks a Calendar into the protected one, which sets up the picker with no
 * change listener, so nothing is reported while the user scrolls the fields. Only OK with a
 * non-null listener reports the values read back from the picker.
 */
package com.dornevan.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ScrollView;

import com.dornevan.view.DateTimePicker;

import java.util.Calendar;

/**
 * A dialog with a {@link DateTimePicker}. OK passes the picked date and time to the listener;
 * Cancel passes nothing.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final DateTimePicker picker;
    private final DateTimePicker.OnDateTimeChangedListener listener;

    public DateTimePickerDialog(Context context, DateTimePicker.OnDateTimeChangedListener listener, Calendar calendar) {
        // Calendar.MONTH is 0-based and passed on unchanged, so March gives 2.
        this(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    protected DateTimePickerDialog(Context context, DateTimePicker.OnDateTimeChangedListener listener,
                                   int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        super(context);
        this.listener = listener;
        picker = new DateTimePicker(context);
        // A null listener here means field changes report nothing; values reach the listener only
        // through onClick.
        picker.init(year, monthOfYear, dayOfMonth, hourOfDay, minute, null);
        // The picker sits inside a ScrollView so it can scroll when it is taller than the dialog.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(picker);
        setView(scroll);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    public DateTimePicker getDateTimePicker() {
        return picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel and any other button fall through without a callback.
        if (which == BUTTON_POSITIVE && listener != null) {
            picker.clearFocus();
            listener.onDateTimeChanged(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth(),
                    picker.getHourOfDay(), picker.getMinute());
        }
    }
}
