package com.dornevan.userstate.ticket.loaders;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.ticket.loaders.QuatenusTicketLoader;
import com.dornevan.userstate.dataobj.UserStateGrid;
import com.dornevan.userstate.utils.ServerConstants;
import com.dornevan.userstate.xml.GetUserStateGridXMLHandler;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;
import java.util.Locale;

/**
 * The enabled user states of one company as grid cells, sorted on the server (super states first,
 * then by code, parent and id), through the ticket cache. Same call as QuatenusUserStateGridLoader.
 */
public class QuatenusCompanyUserStateGridTicketLoader extends QuatenusTicketLoader<UserStateGrid> {

    private final int companyId;

    public QuatenusCompanyUserStateGridTicketLoader(int companyId) {
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        // Columns and directions are paired by position, spaces sent as %20.
        return String.format(Locale.US,
                "%s%s?filter=&companyIds=%d&cultureInfo=%s&timeZoneInfo=%s&isEnabled=%s"
                        + "&sortColumnName=%s&sortDirection=%s",
                preferences.getUrl(),
                ServerConstants.srv_user_state_get,
                companyId,
                QuatenusSystem.getCultureInfo(),
                preferences.getTimeZoneId().replace(" ", "%20"),
                "true",
                "IsSuperState%20Code%20ParentUserStateConfigurationId%20UserStateConfigurationId",
                "DESC%20ASC%20ASC%20ASC");
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<UserStateGrid> rows, QuatenusEncryptedResult result) {
        return new GetUserStateGridXMLHandler(rows, result);
    }
}
