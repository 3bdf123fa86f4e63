/*
 * Edits a period as two side-by-side buttons showing its start and due dates. The component owns
 * two Calendar objects. Setters copy a caller's zone and instant into them, and getters hand out
 * clones, so callers never share the internal instances. A tap opens a DatePickerDialog on one
 * calendar. The chosen date is written into that calendar's year, month and day fields only, the
 * buttons are reformatted, and each listener gets its own clone.
 */
package com.bravaren.controls.period;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A period as two buttons, its start date and its due date; tapping one opens a date picker.
 * Listeners are told of each changed date. The time of day and time zone of the dates set are
 * kept.
 */
public class PeriodPicker extends LinearLayout {

    public interface IPeriodPickerListener {
        void onStartDateChanged(Calendar date);

        void onDueDateChanged(Calendar date);
    }

    private final Button startButton;
    private final Button dueButton;
    /**
     * Both dates start at the moment of construction in the default time zone until a setter is
     * called.
     */
    private final Calendar startDate = Calendar.getInstance();
    private final Calendar dueDate = Calendar.getInstance();
    private final List<IPeriodPickerListener> listeners = new ArrayList<>();

    public PeriodPicker(Context context) {
        this(context, null);
    }

    public PeriodPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        startButton = new Button(context);
        dueButton = new Button(context);
        // Weight 1 with zero width makes each button take half the bar.
        addView(startButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(dueButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(startDate, true);
            }
        });
        dueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(dueDate, false);
            }
        });
        // The buttons show the initial dates before any setter is called.
        updateButtons();
    }

    public void registerListener(IPeriodPickerListener listener) {
        // Null and duplicate listeners are ignored, so each is told once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(IPeriodPickerListener listener) {
        listeners.remove(listener);
    }

    public void setStartDate(Calendar date) {
        // Only the zone and instant are copied, so later changes to the argument do not reach the
        // picker; a null date throws a NullPointerException. Setters do not notify listeners.
        startDate.setTimeZone(date.getTimeZone());
        startDate.setTimeInMillis(date.getTimeInMillis());
        updateButtons();
    }

    public void setDueDate(Calendar date) {
        dueDate.setTimeZone(date.getTimeZone());
        dueDate.setTimeInMillis(date.getTimeInMillis());
        updateButtons();
    }

    public Calendar getStartDate() {
        // A clone is returned so callers cannot change the internal calendar.
        return (Calendar) startDate.clone();
    }

    public Calendar getDueDate() {
        return (Calendar) dueDate.clone();
    }

    private void pick(final Calendar date, final boolean start) {
        // The dialog opens on the calendar's current year, month and day. date is the internal
        // field itself, so onDateSet changes it in place.
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // set(year, month, day) leaves hour, minute and second as they were; month is
                // zero-based, as DatePicker reports it.
                date.set(year, month, dayOfMonth);
                updateButtons();
                // A copy of the listener list allows unregistering during the callback, and every
                // listener gets a separate clone.
                for (IPeriodPickerListener l : new ArrayList<>(listeners)) {
                    if (start) {
                        l.onStartDateChanged((Calendar) date.clone());
                    } else {
                        l.onDueDateChanged((Calendar) date.clone());
                    }
                }
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void updateButtons() {
        // The date format follows the device's locale settings.
        DateFormat format = android.text.format.DateFormat.getDateFormat(getContext());
        // Each date is formatted in its own calendar's zone. Example: 23:30 UTC on a given day,
        // held in a UTC calendar, shows that day even on a device set to UTC+2, where it would
        // otherwise show the next day.
        format.setTimeZone(startDate.getTimeZone());
        startButton.setText(format.format(startDate.getTime()));
        format.setTimeZone(dueDate.getTimeZone());
        dueButton.setText(format.format(dueDate.getTime()));
    }
}
