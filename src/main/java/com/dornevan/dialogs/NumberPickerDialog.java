/*
 * Shows a NumberPicker bounded below by 1 and reports on OK. The starting value is kept to compare
 * with the final one, so a pick equal to the start is not reported.
 */
package com.dornevan.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dornevan.view.NumberPicker;

/**
 * A dialog with a {@link NumberPicker} for a positive whole number. OK passes the old and new
 * value to the listener (only when it changed); Cancel passes nothing.
 */
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private static final int MIN_VALUE = 1;
    /**
     * Upper bound, unless the starting value is larger.
     */
    private static final int MAX_VALUE = 10000;

    private final NumberPicker picker;
    private final NumberPicker.OnChangedListener listener;
    private final int initialValue;

    public NumberPickerDialog(Context context, NumberPicker.OnChangedListener listener, int initialValue, String title) {
        super(context);
        this.listener = listener;
        this.initialValue = initialValue;
        setTitle(title);
        picker = new NumberPicker(context);
        // The top rises to the starting value when it is larger, so 12000 gives 1..12000; a start
        // below 1 is not raised.
        picker.setRange(MIN_VALUE, Math.max(MAX_VALUE, initialValue));
        picker.setCurrent(initialValue);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            int value = picker.getCurrent();
            // The value is read once; the listener gets the picker, the starting value and the new
            // value.
            if (value != initialValue) {
                listener.onChanged(picker, initialValue, value);
            }
        }
    }
}
