package com.dornevan.userstate.soap.helpers;

import android.text.TextUtils;

import com.dornevan.dal.QuatenusToken;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.soap.helpers.QuatenusSoapHelper;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.userstate.dataobj.NewUserState;

/**
 * Builds the SetUserState SOAP envelope (SrvUserStatesSet.svc): one user state change with its
 * position (microdegrees), notes and start time, the time zone the start is written in, the
 * culture and the session token. userName and password go as nil: the token authenticates.
 */
public class NewUserStateSoapHelper extends QuatenusSoapHelper {

    private static final String DATA_CONTRACTS = "http://schemas.datacontract.org/2004/07/Sinfic.Quatenus.QDats.DataContracts";

    private final NewUserState item;
    private final String timeZone;

    /**
     * @param timeZone "UTC" or the Windows id of the zone the start epoch is written in
     */
    public NewUserStateSoapHelper(ApplicationPreferences preferences, NewUserState item, String timeZone) {
        super(preferences);
        this.item = item;
        this.timeZone = timeZone;
    }

    @Override
    public String getSoapEnvelope() {
        QuatenusToken token = preferences.getToken();
        StringBuilder xml = new StringBuilder();
        xml.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
        xml.append("<SetUserState xmlns=\"http://tempuri.org/\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        xml.append("<userState xmlns:a=\"").append(DATA_CONTRACTS).append("\">");
        element(xml, "a:ApplicationTag", item.getApplicationTag());
        element(xml, "a:InternalNotes", item.getInternalNotes());
        element(xml, "a:Latitude", String.valueOf(item.getLatitude()));
        element(xml, "a:Longitude", String.valueOf(item.getLongitude()));
        element(xml, "a:Notes", item.getNotes());
        element(xml, "a:UserId", String.valueOf(item.getUserId()));
        element(xml, "a:UserStateConfigurationId", String.valueOf(item.getUserStateConfigurationId()));
        element(xml, "a:UserStateFinishDateEpoch", String.valueOf(item.getUserStateFinishDateEpoch()));
        element(xml, "a:UserStateHistoryId", String.valueOf(item.getUserStateHistoryId()));
        element(xml, "a:UserStateStartDateEpoch", String.valueOf(item.getUserStateStartDateEpoch()));
        xml.append("</userState>");
        element(xml, "timeZoneInfo", timeZone);
        element(xml, "cultureInfo", QuatenusSystem.getCultureInfo());
        element(xml, "userName", null);
        element(xml, "password", null);
        element(xml, "token", token == null ? null : token.getToken());
        xml.append("</SetUserState></s:Body></s:Envelope>");
        return xml.toString();
    }

    /** Appends &lt;name&gt;value&lt;/name&gt; with the value escaped, or a nil element for null. */
    private static void element(StringBuilder xml, String name, String value) {
        if (value == null) {
            xml.append('<').append(name).append(" i:nil=\"true\"/>");
        } else {
            xml.append('<').append(name).append('>').append(TextUtils.htmlEncode(value))
               .append("</").append(name).append('>');
        }
    }
}
