package com.dornevan.preferences.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dornevan.preferences.PreferenceConstants;
import com.dornevan.preferences.PreferenceContainer;
import com.dornevan.utils.LogUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Content provider over SharedPreferences files, so every module and process reads and writes the
 * preferences the same way.
 * <p>
 * The provider itself serves {@link PreferenceConstants.URI#getApplicationPreferencesUri(Context)},
 * backed by the default SharedPreferences file; subclasses register further URIs in
 * {@link #setupUriMatcher(UriMatcher)} and map them to their own files.
 * <ul>
 * <li>query: the projection lists the wanted keys (null means all); the cursor has the columns
 * "key" and "value" and one row per stored key. Booleans are returned as 1/0.</li>
 * <li>insert: every ContentValues entry is the JSON of a {@link PreferenceContainer} stored under
 * its key, or null to remove the key. After the write the provider notifies
 * "&lt;uri&gt;/save".</li>
 * <li>delete: the application preferences remove the keys given as selection arguments; the
 * other URIs are handled by {@link #deletePrererences(Uri, int)}.</li>
 * </ul>
 */
public abstract class ApplicationPreferencesProvider extends ContentProvider {

    /** Match code of the application preferences URI; subclasses use other values. */
    protected static final int APPLICATION_PREFERENCES_CODE = 10;

    private UriMatcher uriMatcher;

    /**
     * Registers the subclass URIs (authority {@link PreferenceConstants.URI#getPreferencesAuthority}).
     */
    protected abstract void setupUriMatcher(UriMatcher uriMatcher);

    /** @return the number of preferences written */
    protected abstract int insertPrererences(Uri uri, int code, ContentValues values);

    protected abstract Cursor readPrererences(Uri uri, int code, String[] projection);

    protected abstract int deletePrererences(Uri uri, int code);

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized UriMatcher getUriMatcher() {
        if (uriMatcher == null) {
            UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
            matcher.addURI(PreferenceConstants.URI.getPreferencesAuthority(getContext()),
                    PreferenceConstants.URI.PATH_APPLICATION_PREFERENCES, APPLICATION_PREFERENCES_CODE);
            setupUriMatcher(matcher);
            uriMatcher = matcher;
        }
        return uriMatcher;
    }

    private SharedPreferences getApplicationSharedPreferences() {
        Context context = getContext();
        // Same file as PreferenceManager.getDefaultSharedPreferences and ApplicationPreferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = getUriMatcher().match(uri);
        Cursor cursor;
        if (code == APPLICATION_PREFERENCES_CODE) {
            cursor = genericRead(projection, getApplicationSharedPreferences());
        } else {
            cursor = readPrererences(uri, code, projection);
        }
        if (cursor != null && getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = getUriMatcher().match(uri);
        if (values == null) {
            return null;
        }
        if (code == APPLICATION_PREFERENCES_CODE) {
            genericInsert(values, getApplicationSharedPreferences().edit());
        } else {
            insertPrererences(uri, code, values);
        }
        notifySaved(uri);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = getUriMatcher().match(uri);
        if (values == null) {
            return 0;
        }
        int count;
        if (code == APPLICATION_PREFERENCES_CODE) {
            count = genericInsert(values, getApplicationSharedPreferences().edit());
        } else {
            count = insertPrererences(uri, code, values);
        }
        notifySaved(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = getUriMatcher().match(uri);
        int count;
        if (code == APPLICATION_PREFERENCES_CODE) {
            count = 0;
            if (selectionArgs != null) {
                SharedPreferences prefs = getApplicationSharedPreferences();
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : selectionArgs) {
                    if (key != null && prefs.contains(key)) {
                        editor.remove(key);
                        count++;
                    }
                }
                editor.commit();
            }
        } else {
            count = deletePrererences(uri, code);
        }
        notifySaved(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + uri.getLastPathSegment();
    }

    private void notifySaved(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(
                    uri.buildUpon().appendPath(PreferenceConstants.URI.PATH_SAVE).build(), null);
        }
    }

    /**
     * Writes every entry of values with the given editor and commits once.
     *
     * @return the number of entries stored or removed; entries that are not a valid
     * PreferenceContainer are skipped
     */
    protected int genericInsert(ContentValues values, SharedPreferences.Editor editor) {
        int count = 0;
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            String key = entry.getKey();
            Object raw = entry.getValue();
            if (raw == null) {
                editor.remove(key);
                count++;
                continue;
            }
            try {
                PreferenceContainer container = PreferenceContainer.fromJsonString(raw.toString());
                Object value = container.getValue();
                if (value == null) {
                    editor.remove(key);
                } else {
                    switch (container.getType()) {
                        case INT:
                            editor.putInt(key, (Integer) value);
                            break;
                        case BOOLEAN:
                            editor.putBoolean(key, (Boolean) value);
                            break;
                        case STRING:
                        default:
                            editor.putString(key, (String) value);
                            break;
                    }
                }
                count++;
            } catch (JSONException e) {
                LogUtils.printException(e);
            }
        }
        editor.commit();
        return count;
    }

    /**
     * One row ("key", "value") per requested key that is stored; all stored keys when projection
     * is null. Booleans become 1/0 so they can be read with Cursor.getInt.
     */
    protected MatrixCursor genericRead(String[] projection, SharedPreferences sharedPreferences) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                PreferenceConstants.Columns.KEY, PreferenceConstants.Columns.VALUE});
        Map<String, ?> all = sharedPreferences.getAll();

        List<String> keys = new ArrayList<>();
        if (projection == null) {
            keys.addAll(all.keySet());
        } else {
            for (String key : projection) {
                if (key != null && all.containsKey(key) && !keys.contains(key)) {
                    keys.add(key);
                }
            }
        }

        for (String key : keys) {
            Object value = all.get(key);
            if (value instanceof Boolean) {
                value = ((Boolean) value) ? 1 : 0;
            } else if (value != null && !(value instanceof Number) && !(value instanceof String)) {
                // string sets
                value = value.toString();
            }
            cursor.addRow(new Object[]{key, value});
        }
        return cursor;
    }
}
