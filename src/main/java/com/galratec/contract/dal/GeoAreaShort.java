package com.galratec.contract.dal;

/**
 * Summary of a geo area (a zone drawn on the map): what lists and task details show about it.
 */
public class GeoAreaShort {

    private int geoAreaId;
    private String name;
    private String address;
    private String imageName;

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
}
