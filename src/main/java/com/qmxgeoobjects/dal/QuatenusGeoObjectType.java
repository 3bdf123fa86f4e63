package com.qmxgeoobjects.dal;

/**
 * A type of geo object or geo area of a company (GetGeoObjectTypes), e.g. "Client": the layers of
 * the radar map.
 */
public class QuatenusGeoObjectType {

    private int geoObjectTypeId;
    private int companyId;
    private String code;
    private String description;
    private String color;
    /** The type is used by geo areas (true) or by point geo objects (false). */
    private boolean area;

    public int getGeoObjectTypeId() {
        return geoObjectTypeId;
    }

    public void setGeoObjectTypeId(int geoObjectTypeId) {
        this.geoObjectTypeId = geoObjectTypeId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** The type's name. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isArea() {
        return area;
    }

    public void setArea(boolean area) {
        this.area = area;
    }
}
