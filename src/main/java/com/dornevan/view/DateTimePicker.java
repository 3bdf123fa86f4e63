/*
 * Stacks a platform DatePicker over a TimePicker and merges their separate change callbacks into
 * one listener call carrying all five fields. The constructor starts both pickers at the current
 * time with no listener. init() sets the values and rewires both callbacks, and getCalendar()
 * rebuilds the selection as a Calendar.
 */
package com.dornevan.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker. The listener is told of every change with the whole date
 * and time (month from 0, as in {@link Calendar}).
 */
public class DateTimePicker extends LinearLayout {

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnDateTimeChangedListener listener;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        // The time picker follows the device's 12/24-hour setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        addView(datePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Calendar now = Calendar.getInstance();
        init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), null);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute,
                     OnDateTimeChangedListener listener) {
        // The listener stays null while the pickers are being set and is attached only at the end.
        // Changes made during setup, including any callback left from an earlier init, therefore
        // reach neither the old nor the new listener.
        this.listener = null;
        datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int y, int m, int d) {
                notifyChanged();
            }
        });
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int h, int min) {
                notifyChanged();
            }
        });
        this.listener = listener;
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
    }

    public int getYear() {
        return datePicker.getYear();
    }

    public int getMonth() {
        return datePicker.getMonth();
    }

    public int getDayOfMonth() {
        return datePicker.getDayOfMonth();
    }

    public int getHourOfDay() {
        return timePicker.getCurrentHour();
    }

    public int getMinute() {
        return timePicker.getCurrentMinute();
    }

    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        // Seconds are zeroed here and milliseconds on the next line, so two calls for the same
        // selection give equal Calendars.
        c.set(getYear(), getMonth(), getDayOfMonth(), getHourOfDay(), getMinute(), 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * The values are read back from both pickers rather than from the callback arguments, so a
     * date change also reports the current time and the other way round.
     */
    private void notifyChanged() {
        if (listener != null) {
            listener.onDateTimeChanged(this, getYear(), getMonth(), getDayOfMonth(), getHourOfDay(), getMinute());
        }
    }
}
