/*
 * Builds the request for all macro user states, with no company filter, and names
 * GetMacroUserStateXMLHandler as the parser of the reply; QuatenusTicketLoader calls both hooks.
 */
package com.dornevan.userstate.ticket.loaders;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.ticket.loaders.QuatenusTicketLoader;
import com.dornevan.userstate.dataobj.MacroUserState;
import com.dornevan.userstate.utils.ServerConstants;
import com.dornevan.userstate.xml.GetMacroUserStateXMLHandler;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;
import java.util.Locale;

/**
 * Every macro user state, through the ticket cache. Same call as QuatenusMacroUserStateLoader.
 */
public class QuatenusMacroUserStateTicketLoader extends QuatenusTicketLoader<MacroUserState> {

    public QuatenusMacroUserStateTicketLoader() {
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        // Only the server URL, the service path and the culture go into the query. With an empty
        // filter and no companyIds, this is the unfiltered form of
        // QuatenusCompanyMacroUserStateTicketLoader's request.
        return String.format(Locale.US,
                "%s%s?filter=&cultureName=%s",
                preferences.getUrl(), ServerConstants.srv_macro_user_state_get,
                QuatenusSystem.getCultureInfo());
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<MacroUserState> rows, QuatenusEncryptedResult result) {
        return new GetMacroUserStateXMLHandler(rows, result);
    }
}
