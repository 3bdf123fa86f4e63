/*
 * Mutable holder of a geo object's summary, filled through setters or the two constructors.
 * GeoObjectManager copies its fields to and from JSON. The E6 getters turn the degree coordinates
 * into integer microdegrees. The IActionPerformer methods check and start SMS, call and email
 * actions through IntentPerformer, using the stored phone number and email.
 */
package com.qmxgeoobjects.contract.dal;

import android.app.Activity;

import com.dornevan.dal.IActionPerformer;
import com.dornevan.utils.IntentPerformer;

/**
 * Summary of a geo object (a point of interest such as a client or a site): what lists, maps and
 * task details show about it. Coordinates are in degrees.
 */
public class GeoObjectShort implements IActionPerformer {

    private int geoObjectId;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private String phoneNumber;
    private String email;
    private String imageName;

    /**
     * Leaves every field at its default: id 0, coordinates 0.0 and strings null.
     */
    public GeoObjectShort() {
    }

    /**
     * Sets only the id and name; coordinates stay 0.0 and the contact fields stay null, so every
     * can-perform check returns false.
     */
    public GeoObjectShort(int geoObjectId, String name) {
        this.geoObjectId = geoObjectId;
        this.name = name;
    }

    public int getGeoObjectId() {
        return geoObjectId;
    }

    public void setGeoObjectId(int geoObjectId) {
        this.geoObjectId = geoObjectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** Name of the object's image; null when it has none. */
    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /** Latitude in microdegrees (degrees x 1E6). */
    public int getLatitudeE6() {
        // Rounds to the nearest microdegree before the int cast, so 38.7223 degrees gives 38722300
        // rather than a truncated value; degrees within plus or minus 180 stay far inside the int
        // range.
        return (int) Math.round(latitude * 1E6);
    }

    /** Longitude in microdegrees (degrees x 1E6). */
    public int getLongitudeE6() {
        return (int) Math.round(longitude * 1E6);
    }

    // ------------------------------------------------------------------ IActionPerformer

    /** SMS and calls need a non-empty phone number, email a non-empty address. */
    @Override
    public boolean canPerformSMS() {
        return getPhoneNumber() != null && !getPhoneNumber().equals("");
    }

    @Override
    public boolean canPerformCall() {
        return getPhoneNumber() != null && !getPhoneNumber().equals("");
    }

    @Override
    public boolean canPerformEmail() {
        return getEmail() != null && !getEmail().equals("");
    }

    @Override
    public void performSMS(Activity context) {
        // canPerformSMS is the check for a usable number, and this method does not repeat it.
        new IntentPerformer().performSMS(context, getPhoneNumber());
    }

    @Override
    public void performCall(Activity context) {
        new IntentPerformer().performCall(context, getPhoneNumber());
    }

    @Override
    public void performEmail(Activity context, String emailSubject) {
        new IntentPerformer().performEmail(context, getEmail(), emailSubject);
    }

    @Override
    public String getDescriptionForCall() {
        // A null phone number is concatenated as the text "null", e.g. "Depot (null)"; the same
        // holds for the name and for the email and SMS descriptions.
        return getName() + " (" + getPhoneNumber() + ")";
    }

    @Override
    public String getDescriptionForEMail() {
        return getName() + " (" + getEmail() + ")";
    }

    @Override
    public String getDescriptionForSMS() {
        return getName() + " (" + getPhoneNumber() + ")";
    }
}
