/*
 * Lays out a horizontal row of a minus button, the value text and a plus button. The buttons step
 * the value by one through changeCurrent, which clamps it into start..end and tells the single
 * listener only when the value really changes. setRange and setCurrent also clamp but never
 * notify, so the listener sees button presses only. The defaults are a range of 0 to 100 and a
 * value of 0.
 */
package com.bravaren;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A whole number between a start and an end, changed with a minus and a plus button.
 */
public class QuatenusNumberPicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(QuatenusNumberPicker picker, int oldVal, int newVal);
    }

    private int start = 0;
    private int end = 100;
    private int current = 0;
    /**
     * Holds only one listener; setOnChangeListener replaces it, and null turns notification off.
     */
    private OnChangedListener listener;
    private final TextView valueView;
    private final Button decrement;
    private final Button increment;

    public QuatenusNumberPicker(Context context) {
        this(context, null);
    }

    public QuatenusNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        decrement = new Button(context);
        decrement.setText("-");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMinEms(2);
        increment = new Button(context);
        increment.setText("+");
        addView(decrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(increment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        decrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrent(current - 1);
            }
        });
        increment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrent(current + 1);
            }
        });
        updateView();
    }

    public void setOnChangeListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the inclusive range; the current value is clamped into it without notifying. */
    public void setRange(int start, int end) {
        // Reversed bounds are swapped: setRange(10, 5) gives start 5 and end 10.
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
        // Re-clamps so the value stays inside a narrowed range: a value of 50 with range 0..20
        // becomes 20.
        current = clamp(current);
        updateView();
    }

    /** Sets the value without notifying the listener; it is clamped into the range. */
    public void setCurrent(int current) {
        this.current = clamp(current);
        updateView();
    }

    public int getCurrent() {
        return current;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children are set explicitly, because enabling a LinearLayout does not pass the state
        // on to its child views.
        decrement.setEnabled(enabled);
        increment.setEnabled(enabled);
        valueView.setEnabled(enabled);
    }

    private void changeCurrent(int value) {
        int old = current;
        current = clamp(value);
        updateView();
        // Pressing plus at the end, or minus at the start, clamps back to the old value, so no
        // callback follows.
        if (old != current && listener != null) {
            listener.onChanged(this, old, current);
        }
    }

    private int clamp(int value) {
        // Keeps start <= result <= end, which relies on setRange having ordered the bounds.
        return Math.max(start, Math.min(end, value));
    }

    private void updateView() {
        valueView.setText(String.valueOf(current));
    }
}
