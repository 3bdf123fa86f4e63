package com.dornevan.ticket.loaders;

import android.content.Context;

import com.dornevan.dal.QuatenusCompany;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusUrlBuilder;
import com.dornevan.xml.QuatenusCompanyXmlHandler;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The companies the logged-in user works for in this application, with the user's role in each,
 * through the ticket cache.
 */
public class QuatenusCompanyForApplicationTicketLoader extends QuatenusTicketLoader<QuatenusCompany> {

    public static final String COMPANIES_PATH = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetCompaniesForApplication";

    private final String applicationName;

    /**
     * @param applicationName the application's short name (IApplicationMetaProperties.getSmallApplicationName)
     */
    public QuatenusCompanyForApplicationTicketLoader(String applicationName) {
        this.applicationName = applicationName == null ? "" : applicationName;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        return QuatenusUrlBuilder.forPath(preferences.getUrl(), COMPANIES_PATH)
                .addQueryParameter("applicationName", applicationName)
                .addQueryParameter("cultureInfo", QuatenusSystem.getCultureInfo())
                .build().toString();
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<QuatenusCompany> rows, QuatenusEncryptedResult result) {
        return new QuatenusCompanyXmlHandler(rows, result);
    }

    /**
     * The companies whose ids are in companyIds, in the server's order, from the ticket when there
     * is one (even an old one) and from the server otherwise.
     */
    public ArrayList<QuatenusCompany> loadFromTicket(Context context, ApplicationPreferences preferences,
                                                     List<Integer> companyIds) {
        ArrayList<QuatenusCompany> all = load(context, preferences, true, false, true, null);
        ArrayList<QuatenusCompany> selected = new ArrayList<QuatenusCompany>();
        for (QuatenusCompany company : all) {
            if (companyIds == null || companyIds.contains(company.getCompanyId())) {
                selected.add(company);
            }
        }
        return selected;
    }
}
