package com.dornevan.ticket.loaders;

import android.content.Context;

import com.dornevan.dal.QuatenusCompanyFull;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusUrlBuilder;
import com.dornevan.xml.QuatenusCompanyFullXmlHandler;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;

/**
 * The full record of one company (its country among others), through the ticket cache. The result
 * holds that one company, or nothing when the server does not know it.
 */
public class QuatenusCompanyFullTicketLoader extends QuatenusTicketLoader<QuatenusCompanyFull> {

    public static final String COMPANY_FULL_PATH = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetCompanyFull";

    private final int companyId;

    public QuatenusCompanyFullTicketLoader(int companyId) {
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        return QuatenusUrlBuilder.forPath(preferences.getUrl(), COMPANY_FULL_PATH)
                .addQueryParameter("companyId", String.valueOf(companyId))
                .addQueryParameter("cultureInfo", QuatenusSystem.getCultureInfo())
                .build().toString();
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<QuatenusCompanyFull> rows, QuatenusEncryptedResult result) {
        return new QuatenusCompanyFullXmlHandler(rows, result);
    }
}
