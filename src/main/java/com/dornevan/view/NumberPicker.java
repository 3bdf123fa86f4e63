/*
 * Builds a minus, field and plus row in code and keeps one integer, current, clamped into
 * start..end. The buttons and commit() take in the typed text, step it, clamp it, rewrite the
 * field and notify only when the value moved. setCurrent() and setRange() change the value
 * silently, and getCurrent() takes in typed text without notifying.
 */
package com.dornevan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.text.InputType;

/**
 * A whole number between a start and an end: minus and plus buttons around an editable field.
 */
public class NumberPicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    private int start = 0;
    /**
     * The default range runs from 0 to Integer.MAX_VALUE, so negative values clamp to 0 until
     * setRange is called.
     */
    private int end = Integer.MAX_VALUE;
    private int current = 0;
    private int step = 1;
    private OnChangedListener listener;
    private final EditText valueView;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Button decrement = new Button(context);
        decrement.setText("-");
        valueView = new EditText(context);
        valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMinEms(3);
        Button increment = new Button(context);
        increment.setText("+");
        addView(decrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(increment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        decrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is read first, so an uncommitted edit is the base of the step:
                // typing 7 with step 2 and pressing minus gives 5 before clamping.
                changeCurrent(readTyped() - step);
            }
        });
        increment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrent(readTyped() + step);
            }
        });
        updateView();
    }

    public void setOnChangeListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(int start, int end) {
        // Bounds may come in either order: setRange(10, 2) gives start 2 and end 10. The current
        // value is then pulled inside.
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
        current = clamp(current);
        updateView();
    }

    public void setStep(int step) {
        // A zero or negative step becomes 1.
        this.step = Math.max(1, step);
    }

    /** Sets the value without notifying; it is clamped into the range. */
    public void setCurrent(int current) {
        this.current = clamp(current);
        updateView();
    }

    /** The value, taking in what was typed (clamped into the range). */
    public int getCurrent() {
        current = clamp(readTyped());
        return current;
    }

    /** Takes in the typed value and tells the listener if it changed. */
    public void commit() {
        changeCurrent(readTyped());
    }

    private int readTyped() {
        try {
            return Integer.parseInt(valueView.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text, or a number beyond int range, falls back to the stored
            // value.
            return current;
        }
    }

    private void changeCurrent(int value) {
        int old = current;
        current = clamp(value);
        updateView();
        // At a bound, pressing past it rewrites the field but reports nothing, since old equals
        // current.
        if (old != current && listener != null) {
            listener.onChanged(this, old, current);
        }
    }

    private int clamp(int value) {
        return Math.max(start, Math.min(end, value));
    }

    private void updateView() {
        valueView.setText(String.valueOf(current));
        valueView.setSelection(valueView.getText().length());
    }
}
