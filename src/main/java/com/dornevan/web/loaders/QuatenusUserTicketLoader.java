package com.dornevan.web.loaders;

import android.content.Context;

import com.dornevan.dal.QuatenusUser;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.ticket.loaders.QuatenusTicketLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusUserXmlHandler;

import java.util.List;

/**
 * Reads a user's record (display name, login, e-mail) by id or login, through the ticket cache.
 */
public class QuatenusUserTicketLoader extends QuatenusTicketLoader<QuatenusUser> {

    public static final String USERS_PATH = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetUsers";

    private final int userId;
    private final String userName;

    /**
     * @param userId   the user's id, or a negative value when only the login is known
     * @param userName the user's login, may be null
     */
    public QuatenusUserTicketLoader(int userId, String userName) {
        this.userId = userId;
        this.userName = userName == null ? "" : userName;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        return QuatenusUrlBuilder.forPath(preferences.getUrl(), USERS_PATH)
                .addQueryParameter("userIds", userId >= 0 ? String.valueOf(userId) : "")
                .addQueryParameter("login", userName)
                .addQueryParameter("cultureInfo", QuatenusSystem.getCultureInfo())
                .build().toString();
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser(List<QuatenusUser> rows, QuatenusEncryptedResult result) {
        return new QuatenusUserXmlHandler(rows, result);
    }
}
