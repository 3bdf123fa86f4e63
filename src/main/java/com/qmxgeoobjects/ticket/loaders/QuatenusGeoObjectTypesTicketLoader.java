/*
 * Builds the GetGeoObjectTypes request for one fixed company and hands the reply to
 * QuatenusGeoObjectTypeXmlHandler, which fills the list of QuatenusGeoObjectType rows. Fetching
 * and caching come from the base class QuatenusTicketLoader, which these two overrides plug into.
 */
package com.qmxgeoobjects.ticket.loaders;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.ticket.loaders.QuatenusTicketLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.qmxgeoobjects.dal.QuatenusGeoObjectType;
import com.qmxgeoobjects.xml.QuatenusGeoObjectTypeXmlHandler;

import java.util.List;
import java.util.Locale;

/**
 * The geo object types of one company (GetGeoObjectTypes), through the ticket cache.
 */
public class QuatenusGeoObjectTypesTicketLoader extends QuatenusTicketLoader<QuatenusGeoObjectType> {

    private static final String SRV_GEO_OBJECT_TYPES_GET = "/Quatenus10/QDats/SrvGeoObjectsGet.svc/GetGeoObjectTypes";

    private final int companyId;

    public QuatenusGeoObjectTypesTicketLoader(int companyId) {
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        // Locale.US keeps %d as plain ASCII digits whatever the device language. For example,
        // company 42 gives the base URL, then the service path, then "?companyId=42&cultureInfo="
        // followed by the culture from QuatenusSystem.
        return String.format(Locale.US, "%s%s?companyId=%d&cultureInfo=%s",
                preferences.getUrl(), SRV_GEO_OBJECT_TYPES_GET, companyId, QuatenusSystem.getCultureInfo());
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<QuatenusGeoObjectType> rows, QuatenusEncryptedResult result) {
        return new QuatenusGeoObjectTypeXmlHandler(rows, result);
    }
}
