package com.galratec.dal;

/**
 * A geo area created on the device (table geo_area_local): its name, its colour (hex without '#',
 * RRGGBB or AARRGGBB) and the error the server gave when it was sent (null when none).
 */
public class MobileGeoArea {

    private int id;
    private int geoAreaId;
    private String name;
    private String color;
    private String errorStatus;

    public MobileGeoArea() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The server's id once the area was accepted, 0 before. */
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(String errorStatus) {
        this.errorStatus = errorStatus;
    }
}
