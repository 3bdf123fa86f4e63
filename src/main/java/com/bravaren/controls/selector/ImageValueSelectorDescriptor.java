package com.bravaren.controls.selector;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.Set;

/**
 * How an {@link ImageValueSelector} shows one value, and where the user can go from it: a click
 * moves to the following value (when changeable), a long click offers the values of the set.
 *
 * @param <V> type of the values this descriptor belongs with (the value itself may be given
 *            through a supertype, e.g. a status interface)
 */
public class ImageValueSelectorDescriptor<V> {

    private final Drawable image;
    private final Drawable unpressedImage;
    private final Drawable pressedImage;
    private final String description;
    private final int color;
    private final int textColor;
    private final Object value;
    private final Set<?> choosableValues;
    private final Object nextValue;
    private final boolean changeable;
    private final boolean confirmChange;

    public ImageValueSelectorDescriptor(Drawable image, Drawable unpressedImage, Drawable pressedImage,
                                        String description, int color, int textColor, Object value,
                                        Set<?> choosableValues, Object nextValue, boolean changeable) {
        this(image, unpressedImage, pressedImage, description, color, textColor, value, choosableValues,
                nextValue, changeable, false);
    }

    /**
     * @param confirmChange whether the user is asked to confirm before a click moves away from
     *                      this value
     */
    public ImageValueSelectorDescriptor(Drawable image, Drawable unpressedImage, Drawable pressedImage,
                                        String description, int color, int textColor, Object value,
                                        Set<?> choosableValues, Object nextValue, boolean changeable,
                                        boolean confirmChange) {
        this.image = image;
        this.unpressedImage = unpressedImage;
        this.pressedImage = pressedImage;
        this.description = description;
        this.color = color;
        this.textColor = textColor;
        this.value = value;
        this.choosableValues = choosableValues;
        this.nextValue = nextValue;
        this.changeable = changeable;
        this.confirmChange = confirmChange;
    }

    public Drawable getImage() {
        return image;
    }

    public Drawable getUnpressedImage() {
        return unpressedImage;
    }

    public Drawable getPressedImage() {
        return pressedImage;
    }

    public String getDescription() {
        return description;
    }

    public int getColor() {
        return color;
    }

    public int getTextColor() {
        return textColor;
    }

    public Object getValue() {
        return value;
    }

    /** Values offered on a long click; empty when none. */
    public Set<?> getChoosableValues() {
        return choosableValues != null ? choosableValues : Collections.emptySet();
    }

    /** Value a click moves to, or null. */
    public Object getNextValue() {
        return nextValue;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public boolean isConfirmChange() {
        return confirmChange;
    }
}
