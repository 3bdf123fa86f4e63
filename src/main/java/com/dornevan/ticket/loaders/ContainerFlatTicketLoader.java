/*
 * Loads one company's flat container list through QuatenusTicketLoader. getUrl builds the
 * GetContainersFlat request from the server address, the company id and the device culture, and
 * getXMLParser supplies the handler that fills the rows. The base class stores the reply as a
 * ticket keyed by the user name and this URL, so each company and each language is cached
 * separately.
 */
package com.dornevan.ticket.loaders;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.dal.GetContainersFlatResult;
import com.dornevan.web.loaders.QuatenusUrlBuilder;
import com.dornevan.xml.GetContainersFlatXmlHandler;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;

/**
 * The folders (containers) of one company as a flat list, with whether the user may use each,
 * through the ticket cache.
 */
public class ContainerFlatTicketLoader extends QuatenusTicketLoader<GetContainersFlatResult> {

    public static final String CONTAINERS_FLAT_PATH = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetContainersFlat";

    private final int companyId;

    public ContainerFlatTicketLoader(int companyId) {
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        return QuatenusUrlBuilder.forPath(preferences.getUrl(), CONTAINERS_FLAT_PATH)
                .addQueryParameter("companyId", String.valueOf(companyId))
                .addQueryParameter("cultureInfo", QuatenusSystem.getCultureInfo())
                .build().toString();
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<GetContainersFlatResult> rows, QuatenusEncryptedResult result) {
        // A new handler on each call, because the base class parses fresh server replies and
        // stored tickets separately, each into its own row list.
        return new GetContainersFlatXmlHandler(rows, result);
    }
}
