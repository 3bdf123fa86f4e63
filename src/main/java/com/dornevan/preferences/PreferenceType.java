package com.dornevan.preferences;

/**
 * Type of the value carried by a {@link PreferenceContainer}; it decides which SharedPreferences
 * setter stores the value (putString, putInt or putBoolean).
 */
public enum PreferenceType {
    STRING,
    INT,
    BOOLEAN
}
