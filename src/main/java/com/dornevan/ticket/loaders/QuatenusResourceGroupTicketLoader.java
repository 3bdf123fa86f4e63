/*
 * Loads one company's resource groups through the ticket cache, using
 * QuatenusResourceGroupLoader.buildUrl so both loaders ask for the same URL. The ticket key is the
 * user name plus that URL, so each company gets its own ticket.
 */
package com.dornevan.ticket.loaders;

import android.content.Context;

import com.dornevan.dal.QuatenusResourceGroup;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.web.loaders.QuatenusResourceGroupLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusResourceGroupXmlHandler;

import java.util.List;

/**
 * The resource groups (teams) of one company with their members, through the ticket cache. Same
 * call as QuatenusResourceGroupLoader.
 */
public class QuatenusResourceGroupTicketLoader extends QuatenusTicketLoader<QuatenusResourceGroup> {

    private final int companyId;

    public QuatenusResourceGroupTicketLoader(int companyId) {
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        // A RuntimeException from buildUrl, such as when there is no valid server address, is
        // caught by the base load, which reports it to the listener and returns an empty result.
        return QuatenusResourceGroupLoader.buildUrl(preferences, companyId);
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<QuatenusResourceGroup> rows, QuatenusEncryptedResult result) {
        return new QuatenusResourceGroupXmlHandler(rows, result);
    }
}
