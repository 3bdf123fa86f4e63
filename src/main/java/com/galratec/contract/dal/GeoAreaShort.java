/*
 * Holds the summary fields of one geo area and implements IActionPerformer so the area can be
 * contacted. SMS and calls use its phone number and email uses its address, each through a new
 * IntentPerformer. The can-perform checks reject null or empty values. The description methods
 * combine the name with the contact, e.g. "Depot (12345)".
 */
package com.galratec.contract.dal;

import android.app.Activity;

import com.dornevan.dal.IActionPerformer;
import com.dornevan.utils.IntentPerformer;

/**
 * Summary of a geo area (a zone drawn on the map): what lists and task details show about it.
 */
public class GeoAreaShort implements IActionPerformer {

    /**
     * Server id of the area; 0 until it is set.
     */
    private int geoAreaId;
    private String name;
    private String address;
    private String imageName;
    private String phoneNumber;
    private String email;

    public GeoAreaShort() {
    }

    public GeoAreaShort(int geoAreaId, String name) {
        this.geoAreaId = geoAreaId;
        this.name = name;
    }

    public int getGeoAreaId() {
        return geoAreaId;
    }

    public void setGeoAreaId(int geoAreaId) {
        this.geoAreaId = geoAreaId;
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

    /** Name of the area's image; null when it has none. */
    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    // ------------------------------------------------------------------ IActionPerformer

    /** SMS and calls need a non-empty phone number, email a non-empty address. */
    @Override
    public boolean canPerformSMS() {
        // SMS and calls share the same phone number check.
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
        // Passes the stored number unchanged, null included; canPerformSMS tells whether it is
        // usable.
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
        // String concatenation renders a null name or phone number as "null", e.g. "Depot (null)".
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
