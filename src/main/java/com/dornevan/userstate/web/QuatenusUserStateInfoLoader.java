/*
 * Fetches the latest user state for a set of user ids. The ids are stored at construction and
 * written into the GET URL as a comma-joined list. The shared loader base class then parses the
 * reply with the XML handler into its inherited collection.
 */
package com.dornevan.userstate.web;

import android.content.Context;

import com.google.common.primitives.Ints;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.xml.GetUserStateInfoXMLHandler;
import com.dornevan.utils.ArrayUtils;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;

public class QuatenusUserStateInfoLoader
        extends QuatenusWSGetLoader<UserStateInfo> {
    private int[] userIDs;

    /**
     * Guava's Ints.toArray throws NullPointerException if the list contains a null element.
     */
    public QuatenusUserStateInfoLoader( List<Integer> userIDs ) {
        this( Ints.toArray(userIDs));
    }

    /**
     * The array reference is kept, not copied, so changes the caller makes before getUrl runs will
     * show up in the URL.
     */
    public QuatenusUserStateInfoLoader( int[] userIDs ) {
        super();
        this.userIDs = userIDs;
    }

    @Override
    protected String getUrl( Context context,
                             ApplicationPreferences preferences ) {
        // The ids are joined with commas into a single userIds value, for example 5 and 9 give
        // "5,9".
        String ids = ArrayUtils.join(",",
                                     userIDs);
        // The timeZoneOffset parameter carries the time zone id, with only its spaces encoded as
        // %20.
        String query = String.format("%s%s?filter=&userIds=%s&cultureInfo=%s&timeZoneOffset=%s",
                                     preferences.getUrl(),
                                     "/quatenus10/qdats/SrvConfigurationsGet.svc/GetLastUserStatesByUserIds",
                                     ids,
                                     QuatenusSystem.getCultureInfo(),
                                     preferences.getTimeZoneId()
                                                .replace(" ",
                                                         "%20"));
        return query;
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser() {
        // Unlike the other loaders, the collection is passed without a cast to ArrayList.
        return new GetUserStateInfoXMLHandler( collection,
                                               new QuatenusEncryptedResult());
    }
}
