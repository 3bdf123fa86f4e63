/*
 * Keeps device-created geo objects as JSON strings in a private SharedPreferences file, one entry
 * per local id, and uploads them one at a time as form posts. add both creates and overwrites an
 * entry, so sync reuses it to store a refusal message, while remove drops accepted objects. getAll
 * rebuilds objects from the prefixed entries and orders them by local id. sync walks that list,
 * calls send for each object, and treats each answer as accepted, refused or missing; objects with
 * a missing answer stay unchanged.
 */
package com.qmxgeoobjects.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornevan.dal.QuatenusToken;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.qmxgeoobjects.dal.MobileGeoObject;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the geo objects created on the device (one JSON entry each, "mobile_geoobject_&lt;localId&gt;",
 * in the mobile geo objects SharedPreferences file) and sends them to the server
 * (AddMobileGeoObject). Accepted ones are removed; refused ones stay with the server's message
 * until they are sent again or deleted.
 */
public final class MobileGeoObjectsSyncHelper {

    private static final String LOG_TAG = "MobileGeoObjectsSync";

    /**
     * A file name distinct from GeoObjectManager's, so these entries do not share storage with
     * synchronized objects.
     */
    private static final String PREFERENCES_FILE = "com.qmxgeo_preferences_mobile";
    private static final String KEY_PREFIX = "mobile_geoobject_";

    /**
     * Appended to the server base URL from ApplicationPreferences; the token is then added by
     * QuatenusWSUtils.addTokenToUrl.
     */
    private static final String SRV_ADD_MOBILE_GEO_OBJECT = "/Quatenus10/QDats/SrvGeoObjectsSet.svc/AddMobileGeoObject";

    private MobileGeoObjectsSyncHelper() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ device store

    /** Keeps the object for sending; a local id is given to it when it has none. */
    public static void add(Context context, MobileGeoObject geoObject) {
        // A local id of 0 or below marks a new object, and the caller's object is changed in
        // place. The current time in milliseconds becomes its key, so two objects given ids in the
        // same millisecond share one entry and the second write replaces the first.
        if (geoObject.getLocalId() <= 0) {
            geoObject.setLocalId(System.currentTimeMillis());
        }
        try {
            JSONObject object = new JSONObject();
            object.put("localId", geoObject.getLocalId());
            object.put("companyId", geoObject.getCompanyId());
            // orNull stores JSONObject.NULL for null strings, because putting a Java null removes
            // the key; optString later reads NULL back as null.
            object.put("name", orNull(geoObject.getName()));
            object.put("notes", orNull(geoObject.getNotes()));
            object.put("typeId", geoObject.getTypeId());
            object.put("containerId", geoObject.getContainerId());
            object.put("latitude", geoObject.getLatitude());
            object.put("longitude", geoObject.getLongitude());
            object.put("address", orNull(geoObject.getAddress()));
            object.put("phoneNumber", orNull(geoObject.getPhoneNumber()));
            object.put("email", orNull(geoObject.getEmail()));
            object.put("createdEpoch", geoObject.getCreatedEpoch());
            object.put("errorMessage", orNull(geoObject.getErrorMessage()));
            // commit writes synchronously. If JSON building fails, nothing is written, so any
            // earlier entry with this id is left unchanged.
            getPreferences(context).edit().putString(KEY_PREFIX + geoObject.getLocalId(), object.toString()).commit();
        } catch (JSONException e) {
            LogUtils.printException(e);
        }
    }

    public static void remove(Context context, long localId) {
        getPreferences(context).edit().remove(KEY_PREFIX + localId).commit();
    }

    /** Every kept object, oldest first. */
    public static List<MobileGeoObject> getAll(Context context) {
        List<MobileGeoObject> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            // Only string values under the prefix are read; any other key or value type is
            // skipped.
            if (!entry.getKey().startsWith(KEY_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                JSONObject object = new JSONObject((String) entry.getValue());
                MobileGeoObject geoObject = new MobileGeoObject();
                // localId is the only required field: an entry without it throws, is logged and is
                // dropped, while other missing fields fall back to 0, 0.0 or null.
                geoObject.setLocalId(object.getLong("localId"));
                geoObject.setCompanyId(object.optInt("companyId"));
                geoObject.setName(optString(object, "name"));
                geoObject.setNotes(optString(object, "notes"));
                geoObject.setTypeId(object.optInt("typeId"));
                geoObject.setContainerId(object.optInt("containerId"));
                geoObject.setLatitude(object.optDouble("latitude", 0.0));
                geoObject.setLongitude(object.optDouble("longitude", 0.0));
                geoObject.setAddress(optString(object, "address"));
                geoObject.setPhoneNumber(optString(object, "phoneNumber"));
                geoObject.setEmail(optString(object, "email"));
                geoObject.setCreatedEpoch(object.optLong("createdEpoch"));
                geoObject.setErrorMessage(optString(object, "errorMessage"));
                result.add(geoObject);
            } catch (JSONException e) {
                LogUtils.printException(e);
            }
        }
        // SharedPreferences.getAll has no defined order, so sorting by local id (creation
        // milliseconds for ids set by add) gives oldest first.
        Collections.sort(result, new Comparator<MobileGeoObject>() {
            @Override
            public int compare(MobileGeoObject a, MobileGeoObject b) {
                return Long.compare(a.getLocalId(), b.getLocalId());
            }
        });
        return result;
    }

    /** The kept objects the server refused. */
    public static List<MobileGeoObject> getAllWithErrors(Context context) {
        List<MobileGeoObject> result = new ArrayList<>();
        for (MobileGeoObject geoObject : getAll(context)) {
            // An empty message counts as not refused, the same test sync uses for refusedBefore.
            if (geoObject.getErrorMessage() != null && !geoObject.getErrorMessage().isEmpty()) {
                result.add(geoObject);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ upload

    /**
     * Sends the kept objects (with retryErrors, also those refused before). Runs the network calls
     * on the calling thread.
     *
     * @param info receives the counts; may be null
     * @return the number of objects the server accepted
     */
    public static int sync(Context context, boolean retryErrors, MobileGeoObjectsSyncInfo info) {
        if (info != null) {
            info.clear();
        }
        int synced = 0;
        for (MobileGeoObject geoObject : getAll(context)) {
            boolean refusedBefore = geoObject.getErrorMessage() != null && !geoObject.getErrorMessage().isEmpty();
            // Without retryErrors, objects refused before are not sent and are not counted in
            // info.
            if (refusedBefore && !retryErrors) {
                continue;
            }
            // Objects are sent one at a time in local id order; a failed or missing answer for one
            // does not stop the rest.
            Result result = send(context, geoObject);
            if (result == null) {
                // No answer: kept as it is for the next time.
                continue;
            }
            if (result.success) {
                remove(context, geoObject.getLocalId());
                synced++;
            } else {
                // A refusal without text still gets "Error", so the object keeps counting as
                // refused in getAllWithErrors and in later runs.
                geoObject.setErrorMessage(result.message == null || result.message.isEmpty() ? "Error" : result.message);
                // add overwrites the entry under the same local id, now with the new message.
                add(context, geoObject);
                if (info != null) {
                    info.objectsWithErrors++;
                }
            }
        }
        if (info != null) {
            // Example: three kept objects, one accepted, one refused and one unanswered, give
            // objectsSynced 1, objectsWithErrors 1 and a return value of 1.
            info.objectsSynced = synced;
        }
        return synced;
    }

    /**
     * success stays false unless the reply has a Result element read as true; message stays null
     * when there is no Message element.
     */
    private static final class Result {
        boolean success;
        String message;
    }

    /** The server's answer, or null when there was none. */
    private static Result send(Context context, MobileGeoObject geoObject) {
        try {
            ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
            QuatenusToken token = preferences.getToken();
            String url = QuatenusWSUtils.addTokenToUrl(preferences.getUrl() + SRV_ADD_MOBILE_GEO_OBJECT,
                    token == null ? "" : token.getToken());
            // Null strings are sent as empty fields and ids as decimal text, 0 when unset.
            // Coordinates use Locale.US with six decimals so the decimal point is a dot in any
            // device locale, e.g. 38.7223 becomes "38.722300".
            FormBody body = new FormBody.Builder()
                    .add("companyId", String.valueOf(geoObject.getCompanyId()))
                    .add("name", nonNull(geoObject.getName()))
                    .add("notes", nonNull(geoObject.getNotes()))
                    .add("typeId", String.valueOf(geoObject.getTypeId()))
                    .add("containerId", String.valueOf(geoObject.getContainerId()))
                    .add("latitude", String.format(Locale.US, "%.6f", geoObject.getLatitude()))
                    .add("longitude", String.format(Locale.US, "%.6f", geoObject.getLongitude()))
                    .add("address", nonNull(geoObject.getAddress()))
                    .add("phoneNumber", nonNull(geoObject.getPhoneNumber()))
                    .add("email", nonNull(geoObject.getEmail()))
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            // try-with-resources closes the response on every path; execute blocks the calling
            // thread until the reply arrives.
            try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
                String reply = QuatenusWSUtils.getResponseString(response);
                // An HTTP error or empty body counts as no answer, so sync keeps the object
                // unchanged for the next run.
                if (!response.isSuccessful() || reply == null || reply.isEmpty()) {
                    return null;
                }
                final Result result = new Result();
                QuatenusWSUtils.parseXML(reply, new QuatenusDefaultHandler(null) {
                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        // Clearing the inherited text buffer at every start and end keeps text
                        // from surrounding elements out of the Result and Message values.
                        valorActual.setLength(0);
                    }

                    @Override
                    public void endMyElement(String uri, String localName, String name) {
                        // Elements are matched by local name; every other element is ignored.
                        if ("Result".equals(localName)) {
                            result.success = getCurrentValueAsBoolean();
                        } else if ("Message".equals(localName)) {
                            // trim removes surrounding whitespace, so a Message made only of
                            // spaces becomes empty and sync replaces it with "Error".
                            result.message = getCurrentValueAsString().trim();
                        }
                        valorActual.setLength(0);
                    }
                });
                return result;
            }
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, e.toString());
            return null;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static String optString(JSONObject object, String name) {
        // isNull is true for both a missing key and JSONObject.NULL, so either one gives a Java
        // null.
        return object.isNull(name) ? null : object.optString(name, null);
    }

    private static Object orNull(String value) {
        return value != null ? value : JSONObject.NULL;
    }
}
