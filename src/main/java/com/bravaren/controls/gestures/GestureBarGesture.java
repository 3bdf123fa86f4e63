package com.bravaren.controls.gestures;

/**
 * A gesture recognised by a {@link GestureBar}. Gestures are identified by name.
 */
public final class GestureBarGesture {

    public static final GestureBarGesture SWIPE_LEFT = new GestureBarGesture("SWIPE_LEFT");
    public static final GestureBarGesture SWIPE_RIGHT = new GestureBarGesture("SWIPE_RIGHT");

    private final String name;

    private GestureBarGesture(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
