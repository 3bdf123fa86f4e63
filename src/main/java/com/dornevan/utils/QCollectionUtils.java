package com.dornevan.utils;

import com.dornevan.callback.OnItemResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collection helpers.
 */
public final class QCollectionUtils {

    private QCollectionUtils() {
    }

    /** A new list of the items the filter keeps (returns true for), in order. */
    public static <T> List<T> filter(Collection<T> items, OnItemResultListener<T, Boolean> filter) {
        List<T> kept = new ArrayList<>();
        if (items == null) {
            return kept;
        }
        for (T item : items) {
            Boolean keep = filter.onItem(item);
            if (keep != null && keep) {
                kept.add(item);
            }
        }
        return kept;
    }
}
