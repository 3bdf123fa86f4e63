/*
 * Supplies the row type and field mapping for GeoAreasToSynchronize elements, and separately
 * captures the TotalRows value, which getTotalRows reports. Each Row pairs a GeoAreaShort with
 * synchronization data: the owning company, an enabled flag, an action code and the last update
 * time. From these, isDeleted decides whether the area is dropped.
 */
package com.galratec.xml;

import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusRowXmlHandler;
import com.galratec.contract.dal.GeoAreaShort;

import java.util.List;

/**
 * Reads GeoAreasToSynchronize rows (GetGeoAreasToSynchronize) into {@link Row}s: the area summary
 * (GeoAreaId, Name, Address, ImageName, PhoneNumber, Email) plus CompanyId, IsEnabled, Action and
 * LastUpdatedDateAsEpoch; and the TotalRows count for paging.
 */
public class GeoAreasToSynchronizeXmlHandler extends QuatenusRowXmlHandler<GeoAreasToSynchronizeXmlHandler.Row> {

    /** One area of the reply. */
    public static class Row {
        public final GeoAreaShort area = new GeoAreaShort();
        public int companyId;
        /**
         * Defaults to enabled, so a row without IsEnabled is kept unless its action is D.
         */
        public boolean enabled = true;
        public String action;
        /**
         * The LastUpdatedDateAsEpoch value, read as a long.
         */
        public long lastUpdatedDateAsEpoch;

        /** True when the server reports the area deleted or disabled. */
        public boolean isDeleted() {
            // Action "D" or a false IsEnabled each mark the row deleted; any other action, null
            // included, counts as kept while the row is enabled.
            return "D".equals(action) || !enabled;
        }
    }

    /**
     * Null until TotalRows is read, and also when its value is not a valid number.
     */
    private Integer totalRows;

    public GeoAreasToSynchronizeXmlHandler(List<Row> rows, QuatenusEncryptedResult result) {
        super(rows, "GeoAreasToSynchronize", result);
    }

    @Override
    public Integer getTotalRows() {
        return totalRows;
    }

    @Override
    public void endMyElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
        // TotalRows is read here before the base class handles the end of the element.
        if ("TotalRows".equals(localName)) {
            try {
                totalRows = getCurrentValueAsIntOrNull();
            } catch (NumberFormatException e) {
                totalRows = null;
            }
        }
        super.endMyElement(uri, localName, qName);
    }

    @Override
    protected Row newRow() {
        return new Row();
    }

    @Override
    protected void setField(Row row, String name) {
        // Any other name is ignored by this chain.
        if (name.equals("GeoAreaId")) {
            row.area.setGeoAreaId(getCurrentValueAsInt());
        } else if (name.equals("CompanyId")) {
            row.companyId = getCurrentValueAsInt();
        } else if (name.equals("Name")) {
            row.area.setName(getCurrentValueAsString().trim());
        } else if (name.equals("Address")) {
            row.area.setAddress(getCurrentValueAsString().trim());
        } else if (name.equals("ImageName")) {
            // A blank image name is stored as null, matching GeoAreaShort's rule that null means
            // no image; the other text fields keep empty strings.
            String imageName = getCurrentValueAsString().trim();
            row.area.setImageName(imageName.isEmpty() ? null : imageName);
        } else if (name.equals("PhoneNumber")) {
            row.area.setPhoneNumber(getCurrentValueAsString().trim());
        } else if (name.equals("Email")) {
            row.area.setEmail(getCurrentValueAsString().trim());
        } else if (name.equals("IsEnabled")) {
            row.enabled = getCurrentValueAsBoolean();
        } else if (name.equals("Action")) {
            row.action = getCurrentValueAsString().trim();
        } else if (name.equals("LastUpdatedDateAsEpoch")) {
            row.lastUpdatedDateAsEpoch = getCurrentValueAsLong();
        }
    }
}
