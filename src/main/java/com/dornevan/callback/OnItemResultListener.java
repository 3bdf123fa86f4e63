package com.dornevan.callback;

/**
 * Computes a result for one item, e.g. a filter deciding whether an item is kept.
 *
 * @param <T> item type
 * @param <R> result type
 */
public interface OnItemResultListener<T, R> {

	R onItem(T item);
}
