/*
 * Fetches macro user states from a web service through the shared GET loader base class. That
 * class asks this subclass for the request URL and for the XML handler that parses the response
 * into its inherited collection.
 */
package com.dornevan.userstate.web;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.userstate.dataobj.MacroUserState;
import com.dornevan.userstate.utils.ServerConstants;
import com.dornevan.userstate.xml.GetMacroUserStateXMLHandler;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.Locale;

public class QuatenusMacroUserStateLoader extends QuatenusWSGetLoader<MacroUserState> {
    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        // The URL is the base URL plus the service path, an empty filter and the device culture;
        // Locale.US keeps the formatting independent of the device language.
        return String.format(Locale.US,
                             "%s%s?filter=&cultureName=%s",
                             preferences.getUrl(), ServerConstants.srv_macro_user_state_get,
                             QuatenusSystem.getCultureInfo());
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser() {
        // The cast needs the inherited collection to be an ArrayList of MacroUserState; any other
        // list type throws ClassCastException here.
        return new GetMacroUserStateXMLHandler((ArrayList<MacroUserState>) collection, new QuatenusEncryptedResult());
    }
}
