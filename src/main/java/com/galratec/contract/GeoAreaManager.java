package com.galratec.contract;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.dornevan.contract.IQmxImageDownloaded;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.utils.LogUtils;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.galratec.contract.dal.GeoAreaShort;
import com.galratec.xml.GeoAreasToSynchronizeXmlHandler;
import com.qmxgeoobjects.utils.GeoImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
    private static final String FIELD_PHONE_NUMBER = "phoneNumber";
    private static final String FIELD_EMAIL = "email";
    private static final String FIELD_COMPANY_ID = "companyId";

    /** Key of the last synchronization mark of a company (epoch seconds), in the same file. */
    private static final String KEY_LAST_SYNC = "lastsync_geoareas_";

    private static final String SRV_GEO_AREAS_GET = "/Quatenus10/QDats/SrvGeoObjectsGet.svc/GetGeoAreasToSynchronize";

    private static final int SYNC_PAGE_SIZE = 500;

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
            area.setPhoneNumber(object.has(FIELD_PHONE_NUMBER) ? optString(object, FIELD_PHONE_NUMBER) : null);
            area.setEmail(object.has(FIELD_EMAIL) ? optString(object, FIELD_EMAIL) : null);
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
        return saveGeoAreas(context, areas, Collections.<Integer, Integer>emptyMap());
    }

    /** As saveGeoAreas, also storing the company of the areas found in companies (by id). */
    private boolean saveGeoAreas(Context context, Collection<GeoAreaShort> areas, Map<Integer, Integer> companies) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        try {
            for (GeoAreaShort area : areas) {
                JSONObject object = new JSONObject();
                object.put(FIELD_ID, area.getGeoAreaId());
                object.put(FIELD_NAME, orNull(area.getName()));
                object.put(FIELD_ADDRESS, orNull(area.getAddress()));
                object.put(FIELD_IMAGE_NAME, orNull(area.getImageName()));
                object.put(FIELD_PHONE_NUMBER, orNull(area.getPhoneNumber()));
                object.put(FIELD_EMAIL, orNull(area.getEmail()));
                Integer companyId = companies.get(area.getGeoAreaId());
                if (companyId != null) {
                    object.put(FIELD_COMPANY_ID, companyId.intValue());
                }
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

    // ------------------------------------------------------------------ images

    /**
     * Fetches in the background the photo of the stored area whose image is imageName and hands it
     * to listener (with imageName as the name); a null image when there is none.
     */
    public void getImage(Context context, String imageName, IQmxImageDownloaded listener) {
        int geoAreaId = 0;
        if (imageName != null && imageName.length() > 0) {
            for (GeoAreaShort area : getAll(context, 0)) {
                if (imageName.equals(area.getImageName())) {
                    geoAreaId = area.getGeoAreaId();
                    break;
                }
            }
        }
        GeoImageLoader.load(context, geoAreaId, GeoImageLoader.TARGET_GEOAREA, imageName, listener, null);
    }

    /**
     * Fetches in the background the photo of the area and hands it to listener with tag; the name
     * given is the area's image name. Nothing happens without a listener.
     */
    public void getImage(Context context, int geoAreaId, IQmxImageDownloaded listener, Object tag) {
        GeoAreaShort area = getGeoArea(context, geoAreaId);
        String name = area != null ? area.getImageName() : null;
        GeoImageLoader.load(context, geoAreaId, GeoImageLoader.TARGET_GEOAREA, name, listener, tag);
    }

    // ------------------------------------------------------------------ picking

    /** The stored areas of the company (every stored area for a company id below 1), by name. */
    public List<GeoAreaShort> getAll(Context context, int companyId) {
        List<GeoAreaShort> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            if (!entry.getKey().startsWith(KEY_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                JSONObject object = new JSONObject((String) entry.getValue());
                if (companyId > 0 && object.optInt(FIELD_COMPANY_ID, companyId) != companyId) {
                    continue;
                }
                GeoAreaShort area = getGeoArea(context, object.getInt(FIELD_ID));
                if (area != null) {
                    result.add(area);
                }
            } catch (JSONException e) {
                LogUtils.printException(e);
            }
        }
        Collections.sort(result, new Comparator<GeoAreaShort>() {
            @Override
            public int compare(GeoAreaShort a, GeoAreaShort b) {
                String an = a.getName() == null ? "" : a.getName();
                String bn = b.getName() == null ? "" : b.getName();
                return an.compareToIgnoreCase(bn);
            }
        });
        return result;
    }

    /** Lets the user choose one of the company's stored areas; the choice goes to observer. */
    public void pickGeoArea(FragmentActivity activity, int companyId, final IGeoAreaPicked observer) {
        final List<GeoAreaShort> areas = getAll(activity, companyId);
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) {
            GeoAreaShort area = areas.get(i);
            names[i] = area.getAddress() == null || area.getAddress().isEmpty()
                    ? area.getName() : area.getName() + " (" + area.getAddress() + ")";
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (observer != null) {
                            observer.onGeoAreaPicked(areas.get(which));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ------------------------------------------------------------------ synchronization

    /**
     * Downloads the company's areas changed since the last synchronization (all of them the first
     * time) and stores them here; deleted or disabled ones are removed. Runs the network calls on
     * the calling thread.
     *
     * @return the number of areas received; 0 when the download failed
     */
    public int syncGeoAreas(Context context, int companyId) {
        return syncGeoAreas(context, companyId, false);
    }

    /** As syncGeoAreas(context, companyId); with full set, every area is downloaded again. */
    public int syncGeoAreas(Context context, final int companyId, boolean full) {
        SharedPreferences preferences = getPreferences(context);
        final long lastSync = full ? -1L : preferences.getLong(KEY_LAST_SYNC + companyId, -1L);
        QuatenusWSGetLoader<GeoAreasToSynchronizeXmlHandler.Row> loader =
                new QuatenusWSGetLoader<GeoAreasToSynchronizeXmlHandler.Row>() {
            {
                isPagingEnabled = true;
                pageSize = SYNC_PAGE_SIZE;
            }

            @Override
            protected String getUrl(Context context, ApplicationPreferences preferences) {
                return String.format(Locale.US,
                        "%s%s?companyId=%d&lastRequestDateUtcEpoch=%d&cultureInfo=%s&currentPage=%d&pageSize=%d",
                        preferences.getUrl(), SRV_GEO_AREAS_GET, companyId, lastSync,
                        QuatenusSystem.getCultureInfo(), pageNumber, pageSize);
            }

            @Override
            protected QuatenusDefaultHandler getXMLParser() {
                return new GeoAreasToSynchronizeXmlHandler(collection, new QuatenusEncryptedResult());
            }
        };
        List<GeoAreasToSynchronizeXmlHandler.Row> rows = new ArrayList<>();
        if (!loader.load(context, ApplicationPreferences.getInstance(context), rows, null)) {
            return 0;
        }
        long mark = lastSync;
        List<GeoAreaShort> kept = new ArrayList<>();
        Map<Integer, Integer> companies = new HashMap<>();
        SharedPreferences.Editor removals = preferences.edit();
        for (GeoAreasToSynchronizeXmlHandler.Row row : rows) {
            if (row.isDeleted()) {
                removals.remove(KEY_PREFIX + row.area.getGeoAreaId());
            } else {
                kept.add(row.area);
                companies.put(row.area.getGeoAreaId(), row.companyId > 0 ? row.companyId : companyId);
            }
            mark = Math.max(mark, row.lastUpdatedDateAsEpoch);
        }
        removals.commit();
        saveGeoAreas(context, kept, companies);
        preferences.edit().putLong(KEY_LAST_SYNC + companyId, mark).commit();
        return rows.size();
    }
}
