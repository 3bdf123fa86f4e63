package com.dornevan.preferences.preference;

/**
 * An item of a searchable list preference: the list shows its toString() and, when it is chosen,
 * the preference stores getSearchListItemValue().
 */
public interface SearchListItemInterface {

    /** The value stored by the preference when this item is chosen. */
    String getSearchListItemValue();
}
