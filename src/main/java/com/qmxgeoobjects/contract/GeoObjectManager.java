package com.qmxgeoobjects.contract;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornevan.utils.LogUtils;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Local store of geo object summaries, looked up by id. Each object is one JSON entry, keyed
 * "geoobject_&lt;id&gt;", in the geo objects SharedPreferences file (the file behind the
 * "geo_objects" preferences URI).
 */
public class GeoObjectManager {

    static final String PREFERENCES_FILE = "com.qmxgeo_preferences_ge";
    private static final String KEY_PREFIX = "geoobject_";

    private static final String FIELD_ID = "id";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_ADDRESS = "address";
    private static final String FIELD_LATITUDE = "latitude";
    private static final String FIELD_LONGITUDE = "longitude";
    private static final String FIELD_PHONE_NUMBER = "phoneNumber";
    private static final String FIELD_EMAIL = "email";
    private static final String FIELD_IMAGE_NAME = "imageName";

    public GeoObjectManager() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored object, or null when no object with this id is stored or its entry cannot
     * be read.
     */
    public GeoObjectShort getGeoObject(Context context, int geoObjectId) {
        String json = getPreferences(context).getString(KEY_PREFIX + geoObjectId, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            GeoObjectShort geoObject = new GeoObjectShort();
            geoObject.setGeoObjectId(object.getInt(FIELD_ID));
            geoObject.setName(optString(object, FIELD_NAME));
            geoObject.setAddress(optString(object, FIELD_ADDRESS));
            geoObject.setLatitude(object.optDouble(FIELD_LATITUDE, 0.0));
            geoObject.setLongitude(object.optDouble(FIELD_LONGITUDE, 0.0));
            geoObject.setPhoneNumber(optString(object, FIELD_PHONE_NUMBER));
            geoObject.setEmail(optString(object, FIELD_EMAIL));
            geoObject.setImageName(optString(object, FIELD_IMAGE_NAME));
            return geoObject;
        } catch (JSONException e) {
            LogUtils.printException(e);
            return null;
        }
    }

    /**
     * Stores the objects, replacing any stored object with the same id, in one write.
     *
     * @return false when an object cannot be converted or the file cannot be written; nothing is
     * stored then
     */
    public boolean saveGeoObjects(Context context, Collection<GeoObjectShort> geoObjects) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        try {
            for (GeoObjectShort geoObject : geoObjects) {
                JSONObject object = new JSONObject();
                object.put(FIELD_ID, geoObject.getGeoObjectId());
                object.put(FIELD_NAME, orNull(geoObject.getName()));
                object.put(FIELD_ADDRESS, orNull(geoObject.getAddress()));
                object.put(FIELD_LATITUDE, geoObject.getLatitude());
                object.put(FIELD_LONGITUDE, geoObject.getLongitude());
                object.put(FIELD_PHONE_NUMBER, orNull(geoObject.getPhoneNumber()));
                object.put(FIELD_EMAIL, orNull(geoObject.getEmail()));
                object.put(FIELD_IMAGE_NAME, orNull(geoObject.getImageName()));
                editor.putString(KEY_PREFIX + geoObject.getGeoObjectId(), object.toString());
            }
        } catch (JSONException e) {
            LogUtils.printException(e);
            return false;
        }
        return editor.commit();
    }

    private static String optString(JSONObject object, String field) throws JSONException {
        return object.isNull(field) ? null : object.getString(field);
    }

    private static Object orNull(String value) {
        return value != null ? value : JSONObject.NULL;
    }
}
