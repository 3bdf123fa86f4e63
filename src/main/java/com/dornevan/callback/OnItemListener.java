package com.dornevan.callback;

/**
 * Receives one item, e.g. the row a user tapped or the result of a background load.
 *
 * @param <T> item type
 */
public interface OnItemListener<T> {

	void onItem(T item);
}
