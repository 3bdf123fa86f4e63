/*
 * Holds one user's last reported state as a mutable bean and keeps one copy per user on the device
 * as a JSON string in a private SharedPreferences file, under the key prefix plus the user id.
 * writeToSharedPreferences serializes every field except the photo; readFromSharedPreferences
 * parses it back, filling absent values with defaults. When nothing usable is stored, noState
 * supplies a placeholder whose configuration id of -1 makes isValid false. Writing a state without
 * a name first reads the stored entry, so the user's name survives updates that lack it. compareTo
 * sorts by lowercased name, then by user id.
 */
package com.dornevan.userstate.dataobj;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.dornevan.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The last state of one user as the server reports it (GetLastUserStatesByUserIds): the state
 * configuration, its macro state, when it started (epoch seconds, UTC) and the notes. The last
 * state of each user is kept on the device, one JSON entry per user ("userstate_&lt;userId&gt;")
 * in the user states SharedPreferences file. Natural order: by user name, ignoring case.
 */
public class UserStateInfo implements Comparable<UserStateInfo> {

    /**
     * Package-private rather than private, so other classes in this package can name the same
     * file.
     */
    static final String PREFERENCES_FILE = "com.dornevan.userstate_preferences";
    /**
     * Joined with the user id to form one key per user; for user 42 the key is "userstate_42".
     */
    private static final String KEY_PREFIX = "userstate_";

    /**
     * Together with userStateConfigurationId, decides isValid; both must be above 0.
     */
    private int userId;
    private String userName;
    private int companyId;
    private int userStateHistoryId;
    private int userStateConfigurationId;
    private String userStateCode;
    private String userStateDescription;
    private String userStateColor;
    private String userStateAction;
    private int userMacroStateId;
    private String userMacroStateCode;
    private String userMacroStateDescription;
    private String userMacroStateColor;
    /**
     * Written to and read from the device store as a long; a missing value reads back as 0.
     */
    private long userStateUTCDateEpoch;
    private String notes;
    /**
     * Stored as a double; a missing value reads back as 0.
     */
    private double latitude;
    private double longitude;
    /**
     * The value -1 marks no location; both noState and a read with the key missing use it.
     */
    private long locationId;
    private long syncDate;
    /** Photo of the user, only in memory. */
    private Drawable photo;

    /**
     * Starting with "" keeps userStateAction non-null from construction onwards, matching what the
     * setter enforces.
     */
    public UserStateInfo() {
        userStateAction = "";
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getUserStateHistoryId() {
        return userStateHistoryId;
    }

    public void setUserStateHistoryId(int userStateHistoryId) {
        this.userStateHistoryId = userStateHistoryId;
    }

    public int getUserStateConfigurationId() {
        return userStateConfigurationId;
    }

    public void setUserStateConfigurationId(int userStateConfigurationId) {
        this.userStateConfigurationId = userStateConfigurationId;
    }

    public String getUserStateCode() {
        return userStateCode;
    }

    public void setUserStateCode(String userStateCode) {
        this.userStateCode = userStateCode;
    }

    public String getUserStateDescription() {
        return userStateDescription;
    }

    public void setUserStateDescription(String userStateDescription) {
        this.userStateDescription = userStateDescription;
    }

    public String getUserStateColor() {
        return userStateColor;
    }

    public void setUserStateColor(String userStateColor) {
        this.userStateColor = userStateColor;
    }

    /** One-letter kind of the state (A available, B busy, O off duty); never null. */
    public String getUserStateAction() {
        return userStateAction;
    }

    public void setUserStateAction(String userStateAction) {
        // A null value is mapped to "" so getUserStateAction never returns null;
        // readFromSharedPreferences also goes through this setter, so a missing stored action
        // becomes "".
        this.userStateAction = userStateAction == null ? "" : userStateAction;
    }

    public int getUserMacroStateId() {
        return userMacroStateId;
    }

    public void setUserMacroStateId(int userMacroStateId) {
        this.userMacroStateId = userMacroStateId;
    }

    public String getUserMacroStateCode() {
        return userMacroStateCode;
    }

    public void setUserMacroStateCode(String userMacroStateCode) {
        this.userMacroStateCode = userMacroStateCode;
    }

    public String getUserMacroStateDescription() {
        return userMacroStateDescription;
    }

    public void setUserMacroStateDescription(String userMacroStateDescription) {
        this.userMacroStateDescription = userMacroStateDescription;
    }

    public String getUserMacroStateColor() {
        return userMacroStateColor;
    }

    public void setUserMacroStateColor(String userMacroStateColor) {
        this.userMacroStateColor = userMacroStateColor;
    }

    /** Start of the state, epoch seconds (UTC); 0 when unknown. */
    public long getUserStateUTCDateEpoch() {
        return userStateUTCDateEpoch;
    }

    public void setUserStateUTCDateEpoch(long userStateUTCDateEpoch) {
        this.userStateUTCDateEpoch = userStateUTCDateEpoch;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    /** When the state was stored on the device, epoch milliseconds; -1 when never synchronized. */
    public long getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(long syncDate) {
        this.syncDate = syncDate;
    }

    public Drawable getPhoto() {
        return photo;
    }

    public void setPhoto(Drawable photo) {
        this.photo = photo;
    }

    /** True when the user has a state: a user and a state configuration are set. */
    public boolean isValid() {
        // The default 0 and the -1 from noState both fail this check, so a fresh object and a
        // "nothing stored" result are both invalid.
        return userId > 0 && userStateConfigurationId > 0;
    }

    /** The state's own description, or the macro state's one when the state has none. */
    public String getBestUserStateDescription() {
        // Example: description "" and macro description "Busy" gives "Busy"; both null gives "",
        // never null.
        if (userStateDescription != null && userStateDescription.length() > 0) {
            return userStateDescription;
        }
        return userMacroStateDescription == null ? "" : userMacroStateDescription;
    }

    /** Copies every field of other (the photo too). */
    public void copy(UserStateInfo other) {
        // Copies field by field; the photo Drawable is shared by reference, not duplicated.
        // NewUserStateSendResult.clear resets itself by copying a new instance, so any field added
        // to this class must also be added here or clear will leave it stale.
        userId = other.userId;
        userName = other.userName;
        companyId = other.companyId;
        userStateHistoryId = other.userStateHistoryId;
        userStateConfigurationId = other.userStateConfigurationId;
        userStateCode = other.userStateCode;
        userStateDescription = other.userStateDescription;
        userStateColor = other.userStateColor;
        userStateAction = other.userStateAction;
        userMacroStateId = other.userMacroStateId;
        userMacroStateCode = other.userMacroStateCode;
        userMacroStateDescription = other.userMacroStateDescription;
        userMacroStateColor = other.userMacroStateColor;
        userStateUTCDateEpoch = other.userStateUTCDateEpoch;
        notes = other.notes;
        latitude = other.latitude;
        longitude = other.longitude;
        locationId = other.locationId;
        syncDate = other.syncDate;
        photo = other.photo;
    }

    @Override
    public int compareTo(UserStateInfo another) {
        // Lowercased with the default locale so case does not affect order; a null name counts as
        // "" and sorts before every named user.
        String mine = userName == null ? "" : userName.toLowerCase(Locale.getDefault());
        String other = another.userName == null ? "" : another.userName.toLowerCase(Locale.getDefault());
        int result = mine.compareTo(other);
        // Equal names fall back to the user id, so "ana" with id 7 and "Ana" with id 3 compare as
        // 3 before 7 instead of as equal.
        return result != 0 ? result : Integer.compare(userId, another.userId);
    }

    // ------------------------------------------------------------------ device store

    private static SharedPreferences getPreferences(Context context) {
        // Resolves to the application context, so a short-lived Context can be passed;
        // MODE_PRIVATE limits the file to this app.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Stores info as the last state of its user, replacing the stored one. A state without a user
     * name (e.g. the server's answer to a state change) keeps the stored name of the user.
     */
    public static void writeToSharedPreferences(Context context, UserStateInfo info) {
        // A null info is ignored and nothing already stored changes.
        if (info == null) {
            return;
        }
        String name = info.userName;
        // The stored entry is consulted only when the incoming name is null or empty; if nothing
        // is stored, noState gives a null name and the entry is written without one.
        if (name == null || name.isEmpty()) {
            name = readFromSharedPreferences(context, info.userId).userName;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("userId", info.userId);
            // With Android's org.json, putting a null value removes the key instead of storing it,
            // so null strings are simply absent from the JSON and optString later turns them back
            // into null.
            object.put("userName", name);
            object.put("companyId", info.companyId);
            object.put("userStateHistoryId", info.userStateHistoryId);
            object.put("userStateConfigurationId", info.userStateConfigurationId);
            object.put("userStateCode", info.userStateCode);
            object.put("userStateDescription", info.userStateDescription);
            object.put("userStateColor", info.userStateColor);
            object.put("userStateAction", info.userStateAction);
            object.put("userMacroStateId", info.userMacroStateId);
            object.put("userMacroStateCode", info.userMacroStateCode);
            object.put("userMacroStateDescription", info.userMacroStateDescription);
            object.put("userMacroStateColor", info.userMacroStateColor);
            object.put("userStateUTCDateEpoch", info.userStateUTCDateEpoch);
            object.put("notes", info.notes);
            // JSONObject.put rejects NaN and infinite doubles with a JSONException, which lands in
            // the catch below and stores nothing.
            object.put("latitude", info.latitude);
            object.put("longitude", info.longitude);
            object.put("locationId", info.locationId);
            object.put("syncDate", info.syncDate);
            // The new entry replaces any earlier one under the same key; apply commits the edit to
            // disk asynchronously, while reads through the same SharedPreferences already see it.
            getPreferences(context).edit().putString(KEY_PREFIX + info.userId, object.toString()).apply();
        } catch (JSONException e) {
            // On failure the previous entry, if any, stays as it was.
            LogUtils.printException(e);
        }
    }

    /**
     * The stored last state of the user. When none is stored (or it cannot be read) a state of the
     * user without a state configuration (configuration id -1, not valid) is returned.
     */
    public static UserStateInfo readFromSharedPreferences(Context context, int userId) {
        // A null default distinguishes "never stored" from a stored string.
        String json = getPreferences(context).getString(KEY_PREFIX + userId, null);
        if (json == null) {
            return noState(userId);
        }
        try {
            JSONObject object = new JSONObject(json);
            UserStateInfo info = new UserStateInfo();
            // getInt, unlike the optInt calls below, throws when userId is missing or not a
            // number, and the catch then returns noState; the other ints default to 0 when absent.
            info.userId = object.getInt("userId");
            info.userName = optString(object, "userName");
            info.companyId = object.optInt("companyId");
            info.userStateHistoryId = object.optInt("userStateHistoryId");
            info.userStateConfigurationId = object.optInt("userStateConfigurationId");
            info.userStateCode = optString(object, "userStateCode");
            info.userStateDescription = optString(object, "userStateDescription");
            info.userStateColor = optString(object, "userStateColor");
            // Routed through the setter so a missing action becomes "" instead of null.
            info.setUserStateAction(optString(object, "userStateAction"));
            info.userMacroStateId = object.optInt("userMacroStateId");
            info.userMacroStateCode = optString(object, "userMacroStateCode");
            info.userMacroStateDescription = optString(object, "userMacroStateDescription");
            info.userMacroStateColor = optString(object, "userMacroStateColor");
            info.userStateUTCDateEpoch = object.optLong("userStateUTCDateEpoch");
            info.notes = optString(object, "notes");
            info.latitude = object.optDouble("latitude", 0);
            info.longitude = object.optDouble("longitude", 0);
            // Absent keys default to -1, the same markers noState uses.
            info.locationId = object.optLong("locationId", -1L);
            info.syncDate = object.optLong("syncDate", -1L);
            return info;
        } catch (JSONException e) {
            // Unparseable JSON is treated like a missing entry; the bad entry stays stored until
            // it is overwritten or cleared.
            LogUtils.printException(e);
            return noState(userId);
        }
    }

    /** A state of the user without a state configuration. */
    private static UserStateInfo noState(int userId) {
        UserStateInfo info = new UserStateInfo();
        info.userId = userId;
        // Set to -1, not left at 0, so the placeholder is explicitly invalid.
        info.userStateConfigurationId = -1;
        info.locationId = -1L;
        info.syncDate = -1L;
        return info;
    }

    /** Removes every stored user state. */
    public static void clearUserStatePreferences(Context context) {
        // Clears every key in the file, not only those with the user state prefix.
        getPreferences(context).edit().clear().apply();
    }

    private static String optString(JSONObject object, String name) {
        // isNull is true for a missing key and for a JSON null, so neither reads back as the text
        // "null"; other present values are returned in their string form.
        return object.isNull(name) ? null : object.optString(name, null);
    }
}
