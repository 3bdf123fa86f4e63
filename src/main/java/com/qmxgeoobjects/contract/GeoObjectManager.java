package com.qmxgeoobjects.contract;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import com.dornevan.contract.IQmxImageDownloaded;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.utils.LogUtils;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;
import com.qmxgeoobjects.dal.QuatenusGeoObject;
import com.qmxgeoobjects.sql.GeoObjectHelper;
import com.qmxgeoobjects.utils.GeoImageLoader;
import com.qmxgeoobjects.xml.GeoObjectsToSynchronizeXmlHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
    private static final String FIELD_COMPANY_ID = "companyId";

    /** Key of the last synchronization mark of a company (epoch seconds), in the same file. */
    private static final String KEY_LAST_SYNC = "lastsync_geoobjects_";

    private static final String SRV_GEO_OBJECTS_GET = "/Quatenus10/QDats/SrvGeoObjectsGet.svc/GetGeoObjectsToSynchronize";

    private static final int SYNC_PAGE_SIZE = 500;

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
        return saveGeoObjects(context, geoObjects, Collections.<Integer, Integer>emptyMap());
    }

    /** As saveGeoObjects, also storing the company of the objects found in companies (by id). */
    private boolean saveGeoObjects(Context context, Collection<GeoObjectShort> geoObjects, Map<Integer, Integer> companies) {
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
                Integer companyId = companies.get(geoObject.getGeoObjectId());
                if (companyId != null) {
                    object.put(FIELD_COMPANY_ID, companyId.intValue());
                }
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

    // ------------------------------------------------------------------ images

    /**
     * Fetches in the background the photo of the stored object whose image is imageName and hands
     * it to listener (with imageName as the name); a null image when there is none.
     */
    public void getImage(Context context, String imageName, IQmxImageDownloaded listener) {
        int geoObjectId = 0;
        if (imageName != null && imageName.length() > 0) {
            for (GeoObjectShort geoObject : getAll(context, 0)) {
                if (imageName.equals(geoObject.getImageName())) {
                    geoObjectId = geoObject.getGeoObjectId();
                    break;
                }
            }
        }
        GeoImageLoader.load(context, geoObjectId, GeoImageLoader.TARGET_GEOOBJECT, imageName, listener, null);
    }

    /**
     * Fetches in the background the photo of the object and hands it to listener with tag; the
     * name given is the object's image name. Nothing happens without a listener.
     */
    public void getImage(Context context, int geoObjectId, IQmxImageDownloaded listener, Object tag) {
        GeoObjectShort geoObject = getGeoObject(context, geoObjectId);
        String name = geoObject != null ? geoObject.getImageName() : null;
        GeoImageLoader.load(context, geoObjectId, GeoImageLoader.TARGET_GEOOBJECT, name, listener, tag);
    }

    // ------------------------------------------------------------------ picking

    /**
     * The stored objects of the company (every stored object for a company id below 1), by name.
     */
    public List<GeoObjectShort> getAll(Context context, int companyId) {
        List<GeoObjectShort> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            if (!entry.getKey().startsWith(KEY_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                JSONObject object = new JSONObject((String) entry.getValue());
                if (companyId > 0 && object.optInt(FIELD_COMPANY_ID, companyId) != companyId) {
                    continue;
                }
                GeoObjectShort geoObject = getGeoObject(context, object.getInt(FIELD_ID));
                if (geoObject != null) {
                    result.add(geoObject);
                }
            } catch (JSONException e) {
                LogUtils.printException(e);
            }
        }
        Collections.sort(result, new Comparator<GeoObjectShort>() {
            @Override
            public int compare(GeoObjectShort a, GeoObjectShort b) {
                String an = a.getName() == null ? "" : a.getName();
                String bn = b.getName() == null ? "" : b.getName();
                return an.compareToIgnoreCase(bn);
            }
        });
        return result;
    }

    /** Lets the user choose one of the company's stored objects; the choice goes to observer. */
    public void pickGeoObject(FragmentActivity activity, int companyId, final IGeoObjectPicked observer) {
        final List<GeoObjectShort> geoObjects = getAll(activity, companyId);
        String[] names = new String[geoObjects.size()];
        for (int i = 0; i < names.length; i++) {
            GeoObjectShort geoObject = geoObjects.get(i);
            names[i] = geoObject.getAddress() == null || geoObject.getAddress().isEmpty()
                    ? geoObject.getName() : geoObject.getName() + " (" + geoObject.getAddress() + ")";
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (observer != null) {
                            observer.onGeoObjectPicked(geoObjects.get(which));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ------------------------------------------------------------------ synchronization

    /**
     * Downloads the company's objects changed since the last synchronization (all of them the
     * first time) and stores them here and in the device's geo object table; deleted or disabled
     * ones are removed. Runs the network calls on the calling thread.
     *
     * @return the number of objects received; 0 when the download failed
     */
    public int syncGeoObjects(Context context, int companyId) {
        return syncGeoObjects(context, companyId, false);
    }

    /** As syncGeoObjects(context, companyId); with full set, every object is downloaded again. */
    public int syncGeoObjects(Context context, final int companyId, boolean full) {
        SharedPreferences preferences = getPreferences(context);
        final long lastSync = full ? -1L : preferences.getLong(KEY_LAST_SYNC + companyId, -1L);
        QuatenusWSGetLoader<QuatenusGeoObject> loader = new QuatenusWSGetLoader<QuatenusGeoObject>() {
            {
                isPagingEnabled = true;
                pageSize = SYNC_PAGE_SIZE;
            }

            @Override
            protected String getUrl(Context context, ApplicationPreferences preferences) {
                return String.format(Locale.US,
                        "%s%s?companyId=%d&lastRequestDateUtcEpoch=%d&cultureInfo=%s&currentPage=%d&pageSize=%d",
                        preferences.getUrl(), SRV_GEO_OBJECTS_GET, companyId, lastSync,
                        QuatenusSystem.getCultureInfo(), pageNumber, pageSize);
            }

            @Override
            protected QuatenusDefaultHandler getXMLParser() {
                return new GeoObjectsToSynchronizeXmlHandler(collection, new QuatenusEncryptedResult());
            }
        };
        List<QuatenusGeoObject> rows = new ArrayList<>();
        if (!loader.load(context, ApplicationPreferences.getInstance(context), rows, null)) {
            return 0;
        }

        long mark = lastSync;
        List<GeoObjectShort> kept = new ArrayList<>();
        Map<Integer, Integer> companies = new java.util.HashMap<>();
        SharedPreferences.Editor removals = preferences.edit();
        GeoObjectHelper helper = new GeoObjectHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (QuatenusGeoObject row : rows) {
                int id = row.getGeoObjectShort().getGeoObjectId();
                if (row.isDeleted()) {
                    removals.remove(KEY_PREFIX + id);
                    helper.delete(db, id);
                } else {
                    kept.add(row.getGeoObjectShort());
                    companies.put(id, row.getCompanyId() > 0 ? row.getCompanyId() : companyId);
                    helper.save(db, row);
                }
                mark = Math.max(mark, row.getLastUpdatedDateAsEpoch());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
        removals.commit();
        saveGeoObjects(context, kept, companies);
        preferences.edit().putLong(KEY_LAST_SYNC + companyId, mark).commit();
        return rows.size();
    }
}
