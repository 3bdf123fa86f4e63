/*
 * Builds the request for the macro user states of the current company and names the parser for its
 * reply, the two hooks QuatenusTicketLoader calls. The URL joins the stored server address, the
 * service path, the device culture and the company id from the preferences, and the rows go to
 * GetMacroUserStateXMLHandler.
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
 * The macro user states used by the current company's enabled user states, through the ticket
 * cache.
 */
public class QuatenusCompanyMacroUserStateTicketLoader extends QuatenusTicketLoader<MacroUserState> {

    public QuatenusCompanyMacroUserStateTicketLoader() {
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        // Locale.US keeps the %d company id in ASCII digits on any device locale; the companyIds
        // parameter is what sets this apart from QuatenusMacroUserStateTicketLoader.
        return String.format(Locale.US,
                "%s%s?filter=&cultureName=%s&companyIds=%d",
                preferences.getUrl(), ServerConstants.srv_macro_user_state_get,
                QuatenusSystem.getCultureInfo(), preferences.getCompanyId());
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<MacroUserState> rows, QuatenusEncryptedResult result) {
        return new GetMacroUserStateXMLHandler(rows, result);
    }
}
