package com.bravaren.controls.vumeter;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/**
 * Feeds a {@link VUMeter} with the amplitude of a recording in progress, ten times a second,
 * between {@link #start()} and {@link #stop()}.
 */
public class VUMeterController {

    private static final long INTERVAL_MILLIS = 100;
    private static final float MAX_AMPLITUDE = 32767f;

    private final VUMeter vuMeter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private boolean running = false;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            float level = 0f;
            MediaRecorder r = recorder;
            if (r != null) {
                try {
                    level = r.getMaxAmplitude() / MAX_AMPLITUDE;
                } catch (RuntimeException e) {
                    // The recorder is not recording (yet, or any more).
                    level = 0f;
                }
            }
            vuMeter.setLevel(level);
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public VUMeterController(VUMeter vuMeter) {
        this.vuMeter = vuMeter;
    }

    public void setMediaRecorder(MediaRecorder recorder) {
        this.recorder = recorder;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.post(poll);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(poll);
        vuMeter.setLevel(0f);
    }
}
