package com.bravaren.controls.selector;

/**
 * Told when the user picks a new value on an {@link ImageValueSelector}.
 *
 * @param <V> value type
 * @param <A> type of the selector's auxiliary data (e.g. the row's entity)
 */
public interface IImageValueSelectorObserver<V, A> {

    void onValueChanged(V newValue, A auxiliaryData);

    /** Title of the dialog in which the user chooses a value for the selector showing this data. */
    String getTitleForDialog(A auxiliaryData);
}
