/*
 * Loads the user-state grid for one company from a web service through the shared GET loader. The
 * URL asks only for enabled states and includes the device culture, the time zone and a fixed
 * multi-column sort order; the XML handler fills the inherited collection.
 */
package com.dornevan.userstate.web;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.userstate.dataobj.UserStateGrid;
import com.dornevan.userstate.utils.ServerConstants;
import com.dornevan.userstate.xml.GetUserStateGridXMLHandler;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.Locale;

public class QuatenusUserStateGridLoader extends QuatenusWSGetLoader<UserStateGrid> {
    /**
     * The company id is fixed at construction and formatted into every request URL.
     */
    private int companyId;

    public QuatenusUserStateGridLoader(int companyId) {
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        // The sort columns and directions are space-separated lists paired by position:
        // IsSuperState DESC, Code ASC, ParentUserStateConfigurationId ASC,
        // UserStateConfigurationId ASC. Spaces become %20, so the column list arrives as
        // "IsSuperState%20Code%20...". In the time zone id only spaces are encoded; other
        // characters are left as they are.
        String query = String.format(Locale.US,
                             "%s%s?filter=&companyIds=%d&cultureInfo=%s&timeZoneInfo=%s&isEnabled=%s"
                             + "&sortColumnName=%s&sortDirection=%s",
                             preferences.getUrl(),
                             ServerConstants.srv_user_state_get,
                             companyId,
                             QuatenusSystem.getCultureInfo(),
                             preferences.getTimeZoneId().replace(" ", "%20"),
                             "true",
                             ("IsSuperState "
                                     + "Code "
                                     + "ParentUserStateConfigurationId "
                                     + "UserStateConfigurationId").replace(" ", "%20"),
                             ("DESC "
                                     + "ASC "
                                     + "ASC "
                                     + "ASC").replace(" ", "%20"));
        return query;
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser() {
        // The cast requires the inherited collection to be an ArrayList of UserStateGrid.
        return new GetUserStateGridXMLHandler((ArrayList<UserStateGrid>) collection,
                                              new QuatenusEncryptedResult());
    }
}
