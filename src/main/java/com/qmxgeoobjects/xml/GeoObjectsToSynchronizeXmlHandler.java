/*
 * Turns each "GeoObjectsToSynchronize" row into a QuatenusGeoObject through QuatenusRowXmlHandler,
 * which creates a row with newRow and passes each child element's name to setField. Id, name,
 * address, coordinates, phone, email and image go into the row's nested getGeoObjectShort object;
 * the other fields are set on the row itself. Text is trimmed, missing TypeId and ContainerId
 * become 0, and the TotalRows count is kept apart for paging.
 */
package com.qmxgeoobjects.xml;

import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusRowXmlHandler;
import com.qmxgeoobjects.dal.QuatenusGeoObject;

import java.util.List;

/**
 * Reads GeoObjectsToSynchronize rows (GetGeoObjectsToSynchronize): GeoObjectId, CompanyId, Name,
 * Address, Latitude, Longitude, TypeId, Type, ContainerId, PhoneNumber, Email, ImageName,
 * IsEnabled, Origin, Action, LastUpdatedDateAsEpoch; and the TotalRows count for paging.
 */
public class GeoObjectsToSynchronizeXmlHandler extends QuatenusRowXmlHandler<QuatenusGeoObject> {

    /**
     * Stays null until a TotalRows element is read, and is null again when its text is not a
     * number; callers should treat null as an unknown count.
     */
    private Integer totalRows;

    public GeoObjectsToSynchronizeXmlHandler(List<QuatenusGeoObject> rows, QuatenusEncryptedResult result) {
        super(rows, "GeoObjectsToSynchronize", result);
    }

    @Override
    public Integer getTotalRows() {
        return totalRows;
    }

    @Override
    public void endMyElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
        // TotalRows is caught here before delegating, and super still runs for every element, so
        // the base row handling is unchanged.
        if ("TotalRows".equals(localName)) {
            try {
                // Non-numeric text such as "abc" throws NumberFormatException, which is turned
                // into null instead of stopping the parse.
                totalRows = getCurrentValueAsIntOrNull();
            } catch (NumberFormatException e) {
                totalRows = null;
            }
        }
        super.endMyElement(uri, localName, qName);
    }

    @Override
    protected QuatenusGeoObject newRow() {
        return new QuatenusGeoObject();
    }

    @Override
    protected void setField(QuatenusGeoObject row, String name) {
        // Names that match no branch are ignored. GeoObjectId and CompanyId use the strict int
        // read, so bad text in them is not caught here.
        if (name.equals("GeoObjectId")) {
            row.getGeoObjectShort().setGeoObjectId(getCurrentValueAsInt());
        } else if (name.equals("CompanyId")) {
            row.setCompanyId(getCurrentValueAsInt());
        } else if (name.equals("Name")) {
            row.getGeoObjectShort().setName(getCurrentValueAsString().trim());
        } else if (name.equals("Address")) {
            row.getGeoObjectShort().setAddress(getCurrentValueAsString().trim());
        } else if (name.equals("Latitude")) {
            row.getGeoObjectShort().setLatitude(getCurrentValueAsNumber().doubleValue());
        } else if (name.equals("Longitude")) {
            row.getGeoObjectShort().setLongitude(getCurrentValueAsNumber().doubleValue());
        } else if (name.equals("TypeId")) {
            Integer typeId = getCurrentValueAsIntOrNull();
            // Empty or absent text gives null from the read, stored as 0, e.g. an empty TypeId
            // yields typeId 0.
            row.setTypeId(typeId == null ? 0 : typeId);
        } else if (name.equals("Type")) {
            row.setType(getCurrentValueAsString().trim());
        } else if (name.equals("ContainerId")) {
            Integer containerId = getCurrentValueAsIntOrNull();
            row.setContainerId(containerId == null ? 0 : containerId);
        } else if (name.equals("PhoneNumber")) {
            row.getGeoObjectShort().setPhoneNumber(getCurrentValueAsString().trim());
        } else if (name.equals("Email")) {
            row.getGeoObjectShort().setEmail(getCurrentValueAsString().trim());
        } else if (name.equals("ImageName")) {
            String imageName = getCurrentValueAsString().trim();
            // Whitespace-only text trims to "", which is stored as null, so an empty name and no
            // name mean the same thing.
            row.getGeoObjectShort().setImageName(imageName.isEmpty() ? null : imageName);
        } else if (name.equals("IsEnabled")) {
            row.setEnabled(getCurrentValueAsBoolean());
        } else if (name.equals("Origin")) {
            row.setOrigin(getCurrentValueAsString().trim());
        } else if (name.equals("Action")) {
            row.setAction(getCurrentValueAsString().trim());
        } else if (name.equals("LastUpdatedDateAsEpoch")) {
            row.setLastUpdatedDateAsEpoch(getCurrentValueAsLong());
        }
    }
}
