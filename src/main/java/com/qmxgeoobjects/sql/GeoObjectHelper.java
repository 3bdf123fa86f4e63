/*
 * Keeps a local SQLite copy of geo objects so the radar can query them by company, box and type
 * without the server. Objects are written one at a time with save, which inserts or replaces by
 * id, and removed with delete. getAllInsideCoordinates returns a cursor over the fixed COLUMNS
 * list, and getGeoObject turns that cursor's current row back into a QuatenusGeoObject. Every
 * reading and writing method takes the SQLiteDatabase from its caller, so opening it, grouping
 * calls in transactions and closing it stay with the caller.
 */
package com.qmxgeoobjects.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qmxgeoobjects.contract.dal.GeoObjectShort;
import com.qmxgeoobjects.dal.QuatenusGeoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's table of geo objects with their positions (database geo_objects.db, table
 * geo_object), for the searches by area of the radar. Filled by the geo object synchronization.
 */
public class GeoObjectHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "geo_objects.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table, so every stored object is lost
     * until it is saved again.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE = "geo_object";

    /**
     * The projection of getAllInsideCoordinates; getGeoObject looks up each of these names with
     * getColumnIndexOrThrow, so removing one here makes that method throw
     * IllegalArgumentException.
     */
    private static final String[] COLUMNS = {"geo_object_id", "company_id", "name", "address", "latitude",
            "longitude", "type_id", "type", "container_id", "phone_number", "email", "image_name", "origin",
            "last_updated"};

    public GeoObjectHelper(Context context) {
        // The application context is passed instead of the given one, so a helper kept longer than
        // an activity does not hold that activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "geo_object_id INTEGER PRIMARY KEY, company_id INTEGER, name TEXT, address TEXT, "
                + "latitude REAL, longitude REAL, type_id INTEGER, type TEXT, container_id INTEGER, "
                + "phone_number TEXT, email TEXT, image_name TEXT, origin TEXT, last_updated INTEGER)");
        // The index leads with company_id and then latitude, matching the equality on company and
        // the range on latitude in getAllInsideCoordinates.
        db.execSQL("CREATE INDEX idx_geo_object_company ON " + TABLE + "(company_id, latitude, longitude)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the old table and all its rows are dropped and onCreate builds it
        // again empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores the object, replacing a stored one with the same id. */
    public void save(SQLiteDatabase db, QuatenusGeoObject geoObject) {
        GeoObjectShort s = geoObject.getGeoObjectShort();
        ContentValues values = new ContentValues();
        values.put("geo_object_id", s.getGeoObjectId());
        values.put("company_id", geoObject.getCompanyId());
        values.put("name", s.getName());
        values.put("address", s.getAddress());
        values.put("latitude", s.getLatitude());
        values.put("longitude", s.getLongitude());
        values.put("type_id", geoObject.getTypeId());
        values.put("type", geoObject.getType());
        values.put("container_id", geoObject.getContainerId());
        values.put("phone_number", s.getPhoneNumber());
        values.put("email", s.getEmail());
        values.put("image_name", s.getImageName());
        values.put("origin", geoObject.getOrigin());
        values.put("last_updated", geoObject.getLastUpdatedDateAsEpoch());
        // CONFLICT_REPLACE works on the primary key geo_object_id: saving id 12 twice leaves one
        // row holding the values of the second save.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(SQLiteDatabase db, int geoObjectId) {
        // Deleting an id that is not stored changes nothing and raises no error.
        db.delete(TABLE, "geo_object_id = ?", new String[]{String.valueOf(geoObjectId)});
    }

    /**
     * The company's objects inside the box (degrees) whose type is one of typeFilter (type ids
     * separated by commas, e.g. "3,7"). An empty filter matches no object.
     */
    public Cursor getAllInsideCoordinates(SQLiteDatabase db, int companyId, double minLatitude, double maxLatitude,
                                          double minLongitude, double maxLongitude, String typeFilter) {
        // Bound values in the order of the placeholders in the selection: company, the four box
        // limits, then one entry per type id.
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(companyId));
        args.add(String.valueOf(minLatitude));
        args.add(String.valueOf(maxLatitude));
        args.add(String.valueOf(minLongitude));
        args.add(String.valueOf(maxLongitude));
        StringBuilder types = new StringBuilder();
        if (typeFilter != null) {
            // Example: " 3, ,7" splits into " 3", " ", "7"; the blank piece is skipped, giving
            // placeholders "?,?" bound to 3 and 7. A piece that is not an integer makes
            // Integer.parseInt throw NumberFormatException.
            for (String type : typeFilter.split(",")) {
                String id = type.trim();
                if (id.isEmpty()) {
                    continue;
                }
                types.append(types.length() == 0 ? "?" : ",?");
                // Parsing and printing again binds the plain integer, so "07" is bound as "7".
                args.add(String.valueOf(Integer.parseInt(id)));
            }
        }
        String selection = "company_id = ? AND latitude >= ? AND latitude <= ? AND longitude >= ? AND longitude <= ?"
                + (types.length() == 0 ? " AND 0" : " AND type_id IN (" + types + ")");
        // Rows come sorted by name; the caller owns the returned cursor and must close it.
        return db.query(TABLE, COLUMNS, selection, args.toArray(new String[0]), null, null, "name");
    }

    /** The object at the cursor's row (a row of a query of this helper). */
    public static QuatenusGeoObject getGeoObject(Cursor c) {
        QuatenusGeoObject geoObject = new QuatenusGeoObject();
        GeoObjectShort s = geoObject.getGeoObjectShort();
        // Each column is found by name, so the cursor may hold them in any order but must contain
        // every one of them.
        s.setGeoObjectId(c.getInt(c.getColumnIndexOrThrow("geo_object_id")));
        geoObject.setCompanyId(c.getInt(c.getColumnIndexOrThrow("company_id")));
        s.setName(c.getString(c.getColumnIndexOrThrow("name")));
        s.setAddress(c.getString(c.getColumnIndexOrThrow("address")));
        s.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
        s.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
        geoObject.setTypeId(c.getInt(c.getColumnIndexOrThrow("type_id")));
        geoObject.setType(c.getString(c.getColumnIndexOrThrow("type")));
        geoObject.setContainerId(c.getInt(c.getColumnIndexOrThrow("container_id")));
        s.setPhoneNumber(c.getString(c.getColumnIndexOrThrow("phone_number")));
        s.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
        s.setImageName(c.getString(c.getColumnIndexOrThrow("image_name")));
        geoObject.setOrigin(c.getString(c.getColumnIndexOrThrow("origin")));
        geoObject.setLastUpdatedDateAsEpoch(c.getLong(c.getColumnIndexOrThrow("last_updated")));
        return geoObject;
    }
}
