package com.dornevan.web.loaders;

import android.content.Context;

import com.dornevan.dal.QuatenusResourceGroup;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusResourceGroupXmlHandler;

/**
 * Reads the resource groups (teams) of one company from the server, with their members. Nothing is
 * cached; QuatenusResourceGroupTicketLoader reads the same call through the ticket cache.
 */
public class QuatenusResourceGroupLoader extends QuatenusWSGetLoader<QuatenusResourceGroup> {

    public static final String RESOURCE_GROUPS_PATH = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetResourceGroups";

    private final int companyId;

    public QuatenusResourceGroupLoader(int companyId) {
        this.companyId = companyId;
    }

    /** The request URL (without token) of the resource groups of companyId. */
    public static String buildUrl(ApplicationPreferences preferences, int companyId) {
        return QuatenusUrlBuilder.forPath(preferences.getUrl(), RESOURCE_GROUPS_PATH)
                .addQueryParameter("companyId", String.valueOf(companyId))
                .addQueryParameter("cultureInfo", QuatenusSystem.getCultureInfo())
                .build().toString();
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        return buildUrl(preferences, companyId);
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser() {
        return new QuatenusResourceGroupXmlHandler(collection, new QuatenusEncryptedResult());
    }
}
