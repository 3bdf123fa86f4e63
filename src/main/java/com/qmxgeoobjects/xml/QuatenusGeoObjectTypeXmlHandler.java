/*
 * Turns each "GeoObjectType" row into a QuatenusGeoObjectType: the base handler makes a row with
 * newRow and hands each child element's name to setField. Text values are trimmed.
 */
package com.qmxgeoobjects.xml;

import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusRowXmlHandler;
import com.qmxgeoobjects.dal.QuatenusGeoObjectType;

import java.util.List;

/**
 * Reads GeoObjectType rows (GetGeoObjectTypes): GeoObjectTypeId, CompanyId, Code, Name, Color,
 * IsArea.
 */
public class QuatenusGeoObjectTypeXmlHandler extends QuatenusRowXmlHandler<QuatenusGeoObjectType> {

    public QuatenusGeoObjectTypeXmlHandler(List<QuatenusGeoObjectType> rows, QuatenusEncryptedResult result) {
        super(rows, "GeoObjectType", result);
    }

    @Override
    protected QuatenusGeoObjectType newRow() {
        return new QuatenusGeoObjectType();
    }

    @Override
    protected void setField(QuatenusGeoObjectType row, String name) {
        // Element names that match no branch are ignored; the ids use the strict int read.
        if (name.equals("GeoObjectTypeId")) {
            row.setGeoObjectTypeId(getCurrentValueAsInt());
        } else if (name.equals("CompanyId")) {
            row.setCompanyId(getCurrentValueAsInt());
        } else if (name.equals("Code")) {
            row.setCode(getCurrentValueAsString().trim());
        } else if (name.equals("Name")) {
            // The Name element is stored as the type's description, not in a name field.
            row.setDescription(getCurrentValueAsString().trim());
        } else if (name.equals("Color")) {
            row.setColor(getCurrentValueAsString().trim());
        } else if (name.equals("IsArea")) {
            row.setArea(getCurrentValueAsBoolean());
        }
    }
}
