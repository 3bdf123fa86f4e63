package com.qmxgeoobjects.dal;

import com.qmxgeoobjects.contract.dal.GeoObjectShort;

/**
 * A geo object as the server sends it (GetGeoObjectsToSynchronize) and as the device keeps it:
 * the summary plus company, type, folder, origin (W web, M mobile), the last change (Action I, U
 * or D) and its time (epoch seconds).
 */
public class QuatenusGeoObject {

    private final GeoObjectShort geoObjectShort = new GeoObjectShort();
    private int companyId;
    private int typeId;
    private String type;
    private int containerId;
    private boolean enabled = true;
    private String origin;
    private String action;
    private long lastUpdatedDateAsEpoch;

    public GeoObjectShort getGeoObjectShort() {
        return geoObjectShort;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getLastUpdatedDateAsEpoch() {
        return lastUpdatedDateAsEpoch;
    }

    public void setLastUpdatedDateAsEpoch(long lastUpdatedDateAsEpoch) {
        this.lastUpdatedDateAsEpoch = lastUpdatedDateAsEpoch;
    }

    /** True when the server reports the object deleted or disabled. */
    public boolean isDeleted() {
        return "D".equals(action) || !enabled;
    }
}
