/*
 * Builds the request for one company's enabled user state configurations and hands the reply to
 * GetUserStateXMLHandler, the two hooks QuatenusTicketLoader calls. The company id is fixed when
 * the loader is built. The server URL and time zone are read from the preferences on each getUrl
 * call, and the culture comes from QuatenusSystem.
 */
package com.dornevan.userstate.ticket.loaders;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.ticket.loaders.QuatenusTicketLoader;
import com.dornevan.userstate.dataobj.UserState;
import com.dornevan.userstate.utils.ServerConstants;
import com.dornevan.userstate.xml.GetUserStateXMLHandler;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;
import java.util.Locale;

/**
 * The enabled user states of one company, through the ticket cache. Same call as
 * QuatenusUserStateLoader.
 */
public class QuatenusCompanyUserStateTicketLoader extends QuatenusTicketLoader<UserState> {

    private final int companyId;

    public QuatenusCompanyUserStateTicketLoader(int companyId) {
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        // Spaces in the time zone id are sent as %20 to keep the query valid, and isEnabled is
        // always "true", so only enabled states are asked for. Unlike
        // QuatenusCompanyUserStateGridTicketLoader, no sort columns or directions are sent.
        return String.format(Locale.US,
                "%s%s?filter=&companyIds=%d&cultureInfo=%s&timeZoneInfo=%s&isEnabled=%s",
                preferences.getUrl(),
                ServerConstants.srv_user_state_get,
                companyId,
                QuatenusSystem.getCultureInfo(),
                preferences.getTimeZoneId().replace(" ", "%20"),
                "true");
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<UserState> rows, QuatenusEncryptedResult result) {
        return new GetUserStateXMLHandler(rows, result);
    }
}
