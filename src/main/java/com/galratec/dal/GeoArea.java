package com.galratec.dal;

/**
 * A geo area (table geo_area): name, address, colour (hex without '#', RRGGBB or AARRGGBB) and its
 * bounding box; an area made on the device also carries its MobileGeoArea (null otherwise).
 */
public class GeoArea {

    private int id;
    private String name = "";
    private String address = "";
    private String color;
    private double minLatitude;
    private double maxLatitude;
    private double minLongitude;
    private double maxLongitude;
    private boolean hasBounds;
    private MobileGeoArea mobileGeoArea;

    public GeoArea() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Never null: "" when the area has no name. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** Never null: "" when the area has no address. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /** Sets the bounding box of the area's points. */
    public void setBounds(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.maxLatitude = maxLatitude;
        this.minLongitude = minLongitude;
        this.maxLongitude = maxLongitude;
        this.hasBounds = true;
    }

    public boolean hasBounds() {
        return hasBounds;
    }

    /** The centre of the bounding box. */
    public double getCenterLatitude() {
        return (minLatitude + maxLatitude) / 2d;
    }

    public double getCenterLongitude() {
        return (minLongitude + maxLongitude) / 2d;
    }

    public MobileGeoArea getMobileGeoArea() {
        return mobileGeoArea;
    }

    public void setMobileGeoArea(MobileGeoArea mobileGeoArea) {
        this.mobileGeoArea = mobileGeoArea;
    }

    @Override
    public String toString() {
        return name;
    }
}
