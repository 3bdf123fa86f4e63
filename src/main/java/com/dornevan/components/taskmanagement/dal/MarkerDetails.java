/*
 * Holds one map marker's data. The short constructor sets position, image, title, address and the
 * marker's object; the long one adds state, contacts and a state date, which it turns into local
 * date and time text once, at construction. Position, title, address and the object are fixed
 * after that, while image, state description and colour, date text and contacts can be replaced
 * through setters.
 */
package com.dornevan.components.taskmanagement.dal;

import android.graphics.drawable.Drawable;

import com.dornevan.utils.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the radar map shows for one marker: position, image, title and address, the object the
 * marker stands for (a device, a user, a task geo entity or waypoint) and, when known, its state,
 * state date and contacts. The state date is kept as text; an epoch date given to the constructor
 * (seconds, UTC) is formatted in the local time zone.
 */
public class MarkerDetails {
    private double latitude;
    private double longitude;
    private Drawable image;
    private String title;
    private String address;
    /**
     * Typed as Object because it may be one of several kinds of entity; readers must check its
     * type before casting.
     */
    private Object markerInfo;
    private String stateDescription;
    private String stateColor;
    /**
     * Null when only the short constructor was used or the long one got a null or 0 epoch, until
     * setDateFormated fills it.
     */
    private String dateFormated;
    private String phone;
    private String email;

    public MarkerDetails(double latitude, double longitude, Drawable image, String title, String address,
                         Object markerInfo) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.image = image;
        this.title = title;
        this.address = address;
        this.markerInfo = markerInfo;
    }

    public MarkerDetails(double latitude, double longitude, Drawable image, String title, String address,
                         Object markerInfo, String stateDescription, String stateColor, Long stateUTCDateEpoch,
                         String phone, String email) {
        // Delegates the shared fields first, so both constructors set them the same way.
        this(latitude, longitude, image, title, address, markerInfo);
        this.stateDescription = stateDescription;
        this.stateColor = stateColor;
        // A null or 0 epoch counts as no date and leaves the text null, rather than formatting the
        // epoch origin.
        if (stateUTCDateEpoch != null && stateUTCDateEpoch != 0) {
            Date date = DateUtils.convertEpochToDate(stateUTCDateEpoch, false);
            // Medium date with short time in the default locale, so the text follows the device
            // language and is meant for display, not for parsing back.
            DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
            // Formats in the device's current zone, so the same epoch reads differently on devices
            // set to different zones.
            df.setTimeZone(TimeZone.getDefault());
            this.dateFormated = df.format(date);
        }
        this.phone = phone;
        this.email = email;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public Object getMarkerInfo() {
        return markerInfo;
    }

    public String getStateDescription() {
        return stateDescription;
    }

    public void setStateDescription(String stateDescription) {
        this.stateDescription = stateDescription;
    }

    public void setStateColor(String stateColor) {
        this.stateColor = stateColor;
    }

    public String getDateFormated() {
        return dateFormated;
    }

    /**
     * Replaces the text outright; nothing re-derives it from an epoch afterwards.
     */
    public void setDateFormated(String dateFormated) {
        this.dateFormated = dateFormated;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
