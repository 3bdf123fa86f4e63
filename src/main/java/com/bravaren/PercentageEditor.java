/*
 * Builds a vertical editor whose seek bar has 21 positions, 0 to 20, each worth STEP percent, with
 * a text view above that always shows progress times STEP. Both user drags and setPercentage go
 * through the progress, so getPercentage returns a multiple of 5 between 0 and 100.
 */
package com.bravaren;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a percentage from 0 to 100 in steps of 5 with a seek bar; the value is shown above it.
 */
public class PercentageEditor extends LinearLayout {

    /** Receives a picked percentage; source is the id the editor was opened for. */
    public interface IPercentageChanged {
        void onPercentageChanged(int source, int percentage);
    }

    private static final int STEP = 5;

    private final SeekBar seekBar;
    private final TextView valueView;

    public PercentageEditor(Context context) {
        this(context, null);
    }

    public PercentageEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 16 dp of padding to pixels and truncates; at density 2.0 this is 32 px on each
        // side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(22);
        addView(valueView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        // A max of 100 / 5 = 20 makes each progress unit exactly one step.
        seekBar.setMax(100 / STEP);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showValue();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Shows the starting "0%" before any progress change has happened.
        showValue();
    }

    /** Values between steps go to the nearest step; values outside 0..100 are clamped. */
    public void setPercentage(int percentage) {
        int clamped = Math.max(0, Math.min(100, percentage));
        // Dividing in float before rounding picks the nearest step: 37 gives 7.4, so progress 7
        // and 35%; 38 gives 7.6, so progress 8 and 40%; -10 is first clamped to 0.
        seekBar.setProgress(Math.round(clamped / (float) STEP));
        // Refreshes the text even when the progress is unchanged, in which case no change callback
        // arrives.
        showValue();
    }

    public int getPercentage() {
        return seekBar.getProgress() * STEP;
    }

    private void showValue() {
        valueView.setText(getPercentage() + "%");
    }
}
