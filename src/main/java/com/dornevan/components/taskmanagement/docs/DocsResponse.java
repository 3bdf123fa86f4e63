/*
 * Parses a JSON string describing one document into its identifier, reference number, type name,
 * creation epoch, attachment count and optional coordinates, which are then exposed read-only
 * through getters. All fields are set once in the constructor. If the string fails to parse, the
 * text fields and coordinates stay null and the numeric fields become zero.
 */
package com.dornevan.components.taskmanagement.docs;

import org.json.JSONException;
import org.json.JSONObject;

public class DocsResponse {

    private static final String PARCEL_DOC_GUID = "docGuid";
    private static final String PARCEL_DOC_REF_NUMBER = "docRefNumber";
    private static final String PARCEL_DOC_TYPE_NAME = "docTypeName";
    private static final String PARCEL_DOC_EPOCH = "docCreationEpochUtc";
    private static final String PARCEL_DOC_ATTACH_COUNT = "docAttachCount";
    private static final String PARCEL_LATITUDE = "latitude";
    private static final String PARCEL_LONGITUDE = "longitude";

    private String docGuid;
    private String docRefNumber;
    private String docTypeName;
    private long docCreationEpochUtc;
    private int docAttachments;
    private Double latitude;
    private Double longitude;


    public DocsResponse(String jsonStr){

        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A parsed object that lacks one of these text keys yields the empty string from
        // optString, not null, so null here means only that parsing failed.
        this.docGuid = jsonObj == null ? null : jsonObj.optString(PARCEL_DOC_GUID);
        this.docRefNumber = jsonObj == null ? null : jsonObj.optString(PARCEL_DOC_REF_NUMBER);
        this.docTypeName = jsonObj == null ? null : jsonObj.optString(PARCEL_DOC_TYPE_NAME);
        // Missing or non-numeric epoch and attachment values fall back to 0.
        this.docCreationEpochUtc = jsonObj == null ? 0L : jsonObj.optLong(PARCEL_DOC_EPOCH, 0L);
        this.docAttachments = jsonObj == null ? 0 : jsonObj.optInt(PARCEL_DOC_ATTACH_COUNT, 0);

        // Double.MIN_VALUE marks a missing coordinate
        this.latitude = jsonObj == null ? null : jsonObj.optDouble(PARCEL_LATITUDE, Double.MIN_VALUE);
        // The sentinel check also turns a real coordinate exactly equal to Double.MIN_VALUE (the
        // smallest positive double, not the most negative) into null.
        if (this.latitude != null && this.latitude == Double.MIN_VALUE) this.latitude = null;

        this.longitude = jsonObj == null ? null : jsonObj.optDouble(PARCEL_LONGITUDE, Double.MIN_VALUE);
        if (this.longitude != null && this.longitude == Double.MIN_VALUE) this.longitude = null;
    }

    public String getDocGuid() {
        return docGuid;
    }

    public String getDocRefNumber() {
        return docRefNumber;
    }

    public String getDocTypeName() {
        return docTypeName;
    }

    public long getDocCreationEpochUtc() {
        return docCreationEpochUtc;
    }

    public int getDocAttachments() {
        return docAttachments;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
