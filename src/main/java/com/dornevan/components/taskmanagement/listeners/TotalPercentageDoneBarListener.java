/*
 * Forwards every progress change of a SeekBar to a percentage consumer and ignores touch start and
 * stop events.
 */
package com.dornevan.components.taskmanagement.listeners;

import android.widget.SeekBar;

public class TotalPercentageDoneBarListener implements SeekBar.OnSeekBarChangeListener {

    private ITotalPercentageDoneConsumer consumer;

    public TotalPercentageDoneBarListener(ITotalPercentageDoneConsumer consumer){
        this.consumer = consumer;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if(consumer != null){
            // The int progress is narrowed to short, so values within the short range, such as
            // those of a 0 to 100 bar, pass unchanged.
            consumer.setPercentage((short) i);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
