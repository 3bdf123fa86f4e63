/*
 * Loads enabled user states for one company through the shared GET loader. The URL builder
 * supplies company, culture and time zone, and the XML handler parses the reply into the inherited
 * collection.
 */
package com.dornevan.userstate.web;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.userstate.dataobj.UserState;
import com.dornevan.userstate.utils.ServerConstants;
import com.dornevan.userstate.xml.GetUserStateXMLHandler;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.Locale;

public class QuatenusUserStateLoader extends QuatenusWSGetLoader<UserState> {
    private int companyId;

    public QuatenusUserStateLoader(int companyId) {
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        // Same query as the grid loader but without sort parameters; isEnabled is always "true",
        // and only spaces in the time zone id are encoded.
        String query = String.format(Locale.US,
                "%s%s?filter=&companyIds=%d&cultureInfo=%s&timeZoneInfo=%s&isEnabled=%s",
                preferences.getUrl(),
                ServerConstants.srv_user_state_get,
                companyId,
                QuatenusSystem.getCultureInfo(),
                preferences.getTimeZoneId().replace(" ", "%20"),
                "true");
        return query;
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser() {
        // The cast requires the inherited collection to be an ArrayList of UserState.
        return new GetUserStateXMLHandler((ArrayList<UserState>) collection,
                new QuatenusEncryptedResult());
    }
}
