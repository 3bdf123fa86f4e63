package com.dornevan.preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One preference as it travels to the preferences content provider: its key, its value and the
 * type the value is stored with. Callers put {@link #toJsonString()} into the ContentValues under
 * the same key; the provider reads it back with {@link #fromJsonString(String)}.
 * <p>
 * JSON form: {"key": "...", "type": "STRING"|"INT"|"BOOLEAN", "value": ...}.
 */
public class PreferenceContainer {

    private static final String FIELD_KEY = "key";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_VALUE = "value";

    private final String key;
    private final Object value;
    private final PreferenceType type;

    /**
     * @param value a String for STRING, an Integer (or other Number) for INT, a Boolean for
     *              BOOLEAN; null is allowed and is stored as a removal
     */
    public PreferenceContainer(String key, Object value, PreferenceType type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public PreferenceType getType() {
        return type;
    }

    public String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(FIELD_KEY, key);
        json.put(FIELD_TYPE, type.name());
        json.put(FIELD_VALUE, value == null ? JSONObject.NULL : value);
        return json.toString();
    }

    /**
     * Reverse of toJsonString. The value is converted to the declared type, so an INT written as
     * text ("5") comes back as the Integer 5.
     *
     * @throws JSONException when the text is not a container or the value does not fit the type
     */
    public static PreferenceContainer fromJsonString(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        String key = json.getString(FIELD_KEY);
        PreferenceType type;
        try {
            type = PreferenceType.valueOf(json.getString(FIELD_TYPE));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown preference type: " + json.getString(FIELD_TYPE));
        }

        Object value = null;
        if (!json.isNull(FIELD_VALUE)) {
            switch (type) {
                case INT:
                    value = json.getInt(FIELD_VALUE);
                    break;
                case BOOLEAN:
                    value = json.getBoolean(FIELD_VALUE);
                    break;
                case STRING:
                default:
                    value = json.getString(FIELD_VALUE);
                    break;
            }
        }
        return new PreferenceContainer(key, value, type);
    }
}
