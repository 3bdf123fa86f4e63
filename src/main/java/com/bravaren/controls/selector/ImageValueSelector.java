/*
 * Displays a value as an image and lets the user change it. Each descriptor pairs a value with its
 * images, description and change rules, and the current value is matched to the first descriptor
 * whose value equals it. A click moves to the descriptor's next value, after a confirmation dialog
 * when the descriptor asks for one. A long click offers the descriptors whose values are in the
 * current descriptor's choosable values. Every user change goes through changeValue, which updates
 * the display and then tells each observer, passing the auxiliary data. The programmatic setters
 * only redraw.
 */
package com.bravaren.controls.selector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bravaren.StateChooserDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the image of the current value, as described by its descriptor. When the state may be
 * changed, a click moves to the descriptor's following value and a long click lets the user choose
 * one of its choosable values. Observers get each change with the auxiliary data.
 */
public class ImageValueSelector extends ImageView {

    /**
     * When several descriptors have equal values, the first one wins, because getDescriptor stops
     * at the first match.
     */
    private List<ImageValueSelectorDescriptor<?>> descriptors = new ArrayList<>();
    private final List<IImageValueSelectorObserver<?, ?>> observers = new ArrayList<>();
    private Object currentValue;
    private Object auxiliaryData;
    /**
     * When false, a click does nothing and a long click is not consumed.
     */
    private boolean canChangeState = true;

    public ImageValueSelector(Context context) {
        this(context, null);
    }

    public ImageValueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageValueSelectorDescriptor<?> descriptor = getDescriptor(currentValue);
                // A click changes nothing unless the current value has a descriptor that is
                // changeable and that names a next value.
                if (canChangeState && descriptor != null && descriptor.isChangeable()
                        && descriptor.getNextValue() != null) {
                    final Object next = descriptor.getNextValue();
                    // Without confirmation the next value is applied at once.
                    if (!descriptor.isConfirmChange()) {
                        changeValue(next);
                        return;
                    }
                    ImageValueSelectorDescriptor<?> nextDescriptor = getDescriptor(next);
                    // The dialog describes the target value, falling back to its string form when
                    // that value has no descriptor; Cancel leaves the value unchanged.
                    new AlertDialog.Builder(getContext())
                            .setMessage(nextDescriptor != null ? nextDescriptor.getDescription() : String.valueOf(next))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changeValue(next);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ImageValueSelectorDescriptor<?> descriptor = getDescriptor(currentValue);
                // Returning false leaves the long press unconsumed when there is nothing to
                // choose.
                if (!canChangeState || descriptor == null || descriptor.getChoosableValues().isEmpty()) {
                    return false;
                }
                // The options follow the order of the descriptors list, not the order of the
                // choosable values.
                List<ImageValueSelectorDescriptor<?>> options = new ArrayList<>();
                for (ImageValueSelectorDescriptor<?> d : descriptors) {
                    if (descriptor.getChoosableValues().contains(d.getValue())) {
                        options.add(d);
                    }
                }
                if (options.isEmpty()) {
                    return false;
                }
                // The title may be null when no observer supplies one.
                StateChooserDialog.show(getContext(), getTitleForDialog(), options, new StateChooserDialog.IStateChosen() {
                    @Override
                    public void onStateChosen(ImageValueSelectorDescriptor<?> chosen) {
                        changeValue(chosen.getValue());
                    }
                });
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    public void setDescriptors(List<ImageValueSelectorDescriptor<?>> descriptors) {
        // A null list becomes an empty one. A non-null list is kept by reference, not copied.
        this.descriptors = descriptors != null ? descriptors : new ArrayList<ImageValueSelectorDescriptor<?>>();
        refresh();
    }

    public void addObserver(IImageValueSelectorObserver<?, ?> observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(IImageValueSelectorObserver<?, ?> observer) {
        observers.remove(observer);
    }

    public void setAuxiliaryData(Object auxiliaryData) {
        this.auxiliaryData = auxiliaryData;
    }

    public Object getAuxiliaryData() {
        return auxiliaryData;
    }

    public void canChangeState(boolean canChange) {
        this.canChangeState = canChange;
    }

    /** Shows the value's image; observers are not told. */
    public void updateCurrentValue(Object value) {
        // A value with no descriptor clears the image, background and content description.
        this.currentValue = value;
        refresh();
    }

    /** Sets the value without telling observers. */
    public void setCurrentValue(Object value) {
        updateCurrentValue(value);
    }

    public Object getCurrentValue() {
        return currentValue;
    }

    /**
     * The observers are stored with wildcard types, so they are called through raw types here.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void changeValue(Object newValue) {
        // A null value is ignored, so observers are never told of null.
        if (newValue == null) {
            return;
        }
        // The display is updated before notifying, so observers already see the new value through
        // getCurrentValue.
        updateCurrentValue(newValue);
        for (IImageValueSelectorObserver observer : new ArrayList<>(observers)) {
            observer.onValueChanged(newValue, auxiliaryData);
        }
    }

    /** The first non-empty title an observer gives for the auxiliary data, or null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private String getTitleForDialog() {
        // The observers are asked in registration order; an empty title counts as none.
        for (IImageValueSelectorObserver observer : new ArrayList<>(observers)) {
            String title = observer.getTitleForDialog(auxiliaryData);
            if (title != null && !title.isEmpty()) {
                return title;
            }
        }
        return null;
    }

    private ImageValueSelectorDescriptor<?> getDescriptor(Object value) {
        // A null value never matches, even a descriptor whose value is null.
        if (value == null) {
            return null;
        }
        for (ImageValueSelectorDescriptor<?> d : descriptors) {
            if (value.equals(d.getValue())) {
                return d;
            }
        }
        return null;
    }

    private void refresh() {
        ImageValueSelectorDescriptor<?> descriptor = getDescriptor(currentValue);
        if (descriptor == null) {
            setImageDrawable(null);
            setBackground(null);
            setContentDescription(null);
            return;
        }
        setImageDrawable(copyOf(descriptor.getImage()));
        // A new StateListDrawable is built on each refresh from copies of the descriptor's images.
        StateListDrawable background = new StateListDrawable();
        if (descriptor.getPressedImage() != null) {
            // The pressed state is added before the catch-all empty state because
            // StateListDrawable uses the first state that matches.
            background.addState(new int[]{android.R.attr.state_pressed}, copyOf(descriptor.getPressedImage()));
        }
        if (descriptor.getUnpressedImage() != null) {
            background.addState(new int[]{}, copyOf(descriptor.getUnpressedImage()));
        }
        setBackground(background);
        setContentDescription(descriptor.getDescription());
    }

    /** Descriptors are shared by many rows, and a drawable can belong to one view only. */
    private static Drawable copyOf(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        // A drawable without a constant state cannot be copied, so the shared instance is used as
        // it is.
        return state != null ? state.newDrawable().mutate() : drawable;
    }
}
