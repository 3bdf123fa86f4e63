package com.qmxgeoobjects.contract.dal;

/**
 * Summary of a geo object (a point of interest such as a client or a site): what lists, maps and
 * task details show about it. Coordinates are in degrees.
 */
public class GeoObjectShort {

    private int geoObjectId;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private String phoneNumber;
    private String email;
    private String imageName;

    public GeoObjectShort() {
    }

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
}
