package com.galratec.contract;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornevan.utils.LogUtils;
import com.galratec.contract.dal.GeoAreaShort;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Local store of geo area summaries, looked up by id. Each area is one JSON entry, keyed
 * "geoarea_&lt;id&gt;", in the geo areas SharedPreferences file (the file behind the "geo_areas"
 * preferences URI).
 */
public class GeoAreaManager {

    static final String PREFERENCES_FILE = "com.qmxgeo_preferences_ga";
    private static final String KEY_PREFIX = "geoarea_";

    private static final String FIELD_ID = "id";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_ADDRESS = "address";
    private static final String FIELD_IMAGE_NAME = "imageName";

    public GeoAreaManager() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored area, or null when no area with this id is stored or its entry cannot be
     * read.
     */
    public GeoAreaShort getGeoArea(Context context, int geoAreaId) {
        String json = getPreferences(context).getString(KEY_PREFIX + geoAreaId, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            GeoAreaShort area = new GeoAreaShort();
            area.setGeoAreaId(object.getInt(FIELD_ID));
            area.setName(optString(object, FIELD_NAME));
            area.setAddress(optString(object, FIELD_ADDRESS));
            area.setImageName(optString(object, FIELD_IMAGE_NAME));
            return area;
        } catch (JSONException e) {
            LogUtils.printException(e);
            return null;
        }
    }

    /**
     * Stores the areas, replacing any stored area with the same id, in one write.
     *
     * @return false when an area cannot be converted or the file cannot be written; nothing is
     * stored then
     */
    public boolean saveGeoAreas(Context context, Collection<GeoAreaShort> areas) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        try {
            for (GeoAreaShort area : areas) {
                JSONObject object = new JSONObject();
                object.put(FIELD_ID, area.getGeoAreaId());
                object.put(FIELD_NAME, orNull(area.getName()));
                object.put(FIELD_ADDRESS, orNull(area.getAddress()));
                object.put(FIELD_IMAGE_NAME, orNull(area.getImageName()));
                editor.putString(KEY_PREFIX + area.getGeoAreaId(), object.toString());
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
