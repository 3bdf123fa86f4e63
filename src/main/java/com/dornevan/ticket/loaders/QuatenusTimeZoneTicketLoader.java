/*
 * Loads the server's time zone list through the ticket cache. The request carries no company id,
 * only the device culture, so one ticket per user and language serves every company.
 */
package com.dornevan.ticket.loaders;

import android.content.Context;

import com.dornevan.dal.QuatenusTimeZone;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusUrlBuilder;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusTimeZoneXmlHandler;

import java.util.List;

/**
 * The time zones the server offers for the user's time zone setting, through the ticket cache.
 */
public class QuatenusTimeZoneTicketLoader extends QuatenusTicketLoader<QuatenusTimeZone> {

    public static final String TIME_ZONES_PATH = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetTimeZones";

    public QuatenusTimeZoneTicketLoader() {
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        // The culture is part of the URL and so of the ticket key: after a language change the old
        // ticket is not found and the server is asked again.
        return QuatenusUrlBuilder.forPath(preferences.getUrl(), TIME_ZONES_PATH)
                .addQueryParameter("cultureInfo", QuatenusSystem.getCultureInfo())
                .build().toString();
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<QuatenusTimeZone> rows, QuatenusEncryptedResult result) {
        return new QuatenusTimeZoneXmlHandler(rows, result);
    }
}
