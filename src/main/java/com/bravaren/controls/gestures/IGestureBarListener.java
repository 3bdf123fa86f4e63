package com.bravaren.controls.gestures;

/**
 * Told about swipes and taps on a {@link GestureBar}.
 */
public interface IGestureBarListener {

    void onGesture(GestureBarGesture gesture);

    void onGestureBarClick();
}
