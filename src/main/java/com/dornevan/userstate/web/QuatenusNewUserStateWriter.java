/*
 * Sends one user-state change to a SOAP service and fills a caller-supplied result object with the
 * outcome. sendNewUserState calls the service and validates the reply by parsing it as XML. If the
 * reply fails validation and either is null or carries an authentication failure, it refreshes the
 * token and retries once. The boolean it returns says only whether an exception escaped; whether
 * the change succeeded is recorded in the result object.
 */
package com.dornevan.userstate.web;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.userstate.R;
import com.dornevan.userstate.dataobj.NewUserState;
import com.dornevan.userstate.dataobj.NewUserStateSendResult;
import com.dornevan.userstate.soap.helpers.NewUserStateSoapHelper;
import com.dornevan.userstate.xml.GetNewUserStateSendResultXMLHandler;
import com.dornevan.utils.LogUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.readers.QuatenusTokenReader;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.conn.ConnectTimeoutException;
import org.xml.sax.SAXException;

public class QuatenusNewUserStateWriter {
    private static final String LOG_TAG = "QuatenusNewUserState";

    private static final String LOG_CAT = "QuatenusNewUserStateWriter";

    /**
     * The window from 186 to 206 is 20 characters, the exact length of "FailedAuthentication",
     * which is compared against the response text at that fixed position.
     */
    private static final int BEGIN_ERROR_STRING = 186;

    private static final int END_ERROR_STRING = 206;

    private static final boolean DBG = false;

    /**
     * Delegates with useLocalTimeZone set to false, so times are sent as UTC.
     */
    public static boolean sendNewUserState(Context context, ApplicationPreferences preferences, NewUserState item,
            NewUserStateSendResult result, QuatenusWSUtils.onWebServiceResult mCallback) {
        return sendNewUserState(context, preferences, item, result, false, mCallback);
    }

    public static boolean sendNewUserState(Context context, ApplicationPreferences preferences, NewUserState item,
            NewUserStateSendResult result, boolean useLocalTimeZone, QuatenusWSUtils.onWebServiceResult mCallback) {
        // Clearing first keeps values from an earlier use of the same result object from leaking
        // into this one.
        result.clear();
        String callResult = null;
        try {
            callResult = callWebServicesForStateChange(context, preferences, item, useLocalTimeZone);
            // Validation fails both for a null reply and for XML that yields no result entry; only
            // the first case always leads to the retry.
            if (!validateResultString(callResult, result)) {
                // result not valid. check if we need to auth again
                if (callResult == null
                        || (callResult.length() > END_ERROR_STRING
                                && callResult.substring(BEGIN_ERROR_STRING, END_ERROR_STRING).equals(
                                        "FailedAuthentication"))) {
                    // reload token, and try again
                    QuatenusTokenReader tokenReader = new QuatenusTokenReader();
                    // The token is refreshed through a preferences instance fetched from the
                    // context, while the retry below still uses the caller's preferences.
                    ApplicationPreferences applicationPreferences = ApplicationPreferences.getInstance(context);
                    tokenReader.read(context, applicationPreferences, null, true);
                    callResult = callWebServicesForStateChange(context, preferences, item, useLocalTimeZone);
                    // The result is cleared again before the second validation, and that
                    // validation's outcome is not checked, so a failed retry leaves the result in
                    // its cleared state.
                    result.clear();
                    validateResultString(callResult, result);
                } else {
                    // generic error, report to caller
                    result.setSuccess(false);
                    // Any other invalid reply is passed back whole as the error message.
                    result.setErrorMessage(callResult);
                }
            }
            // Reaching this line means no exception escaped, even when the result holds a failure.
            return true;
        } catch (ConnectTimeoutException ex) {
            log("UnsupportedEncodingException" + ex.getMessage());
            LogUtils.d(LOG_CAT, ex.toString());
            result.setSuccess(false);
            result.setErrorMessage(context.getResources().getString(R.string.networkerror_timeout));
            return false;
        } catch (IOException ex) {
            log("IOException:" + ex.getMessage());
            LogUtils.d(LOG_CAT, ex.toString());
            result.setSuccess(false);
            result.setErrorMessage(context.getResources().getString(R.string.networkerror_generic));
            return false;
        } catch (Exception e) {
            log("Exception" + e.getMessage());
            LogUtils.d(LOG_CAT, e.toString());
            result.setSuccess(false);
            result.setErrorMessage(context.getResources().getString(R.string.us_send_generic_error));
            return false;
        }
    }

    /**
     * Parses the reply into a fresh list and copies only the first entry into the caller's result,
     * stamping the sync date with the current time in milliseconds.
     */
    private static boolean validateResultString(String callResult, NewUserStateSendResult result) throws IOException,
            ParserConfigurationException, SAXException {
        if (callResult != null) {
            ArrayList<NewUserStateSendResult> stateSendResults = new ArrayList<>();

            stateSendResults.clear();
            // check the result
            GetNewUserStateSendResultXMLHandler handler = new GetNewUserStateSendResultXMLHandler(stateSendResults,
                    new QuatenusEncryptedResult());
            QuatenusWSUtils.parseXML(callResult, handler);
            // we copy the values to the result
            if (stateSendResults.size() != 0) {
                result.copy(stateSendResults.get(0));
                result.setSyncDate((new Date()).getTime());
                return true;
            }
        }
        return false;
    }

    private static void log(String string) {
    }

    private static String callWebServicesForStateChange(Context context, ApplicationPreferences preferences,
            NewUserState item, boolean useLocalTimeZone) throws UnsupportedEncodingException, IOException {
        // With useLocalTimeZone set, the helper gets the time zone id from preferences; otherwise
        // it gets the fixed string "UTC".
        NewUserStateSoapHelper helper = new NewUserStateSoapHelper(preferences, item, useLocalTimeZone ? preferences
                                                                                                                      .getTimeZoneId()
                                                                                                      : "UTC");
        String url = String.format("%s%s", preferences.getUrl(),
                "/quatenus10/qdats/SrvUserStatesSet.svc/soap");
        String result = null;
        // IO failures are passed on to the caller. Any other failure is logged here and turned into
        // a null return, which the caller treats as a reason to refresh the token.
        try {
            result = new QuatenusWSUtils().executeSoapRequest(context, preferences, url,
                    "\"http://tempuri.org/ISrvUserStatesSet/SetUserState\"", helper, false, null);
        } catch (Exception ex) {
            LogUtils.d(LOG_CAT, ex.toString());
            if (ex instanceof IOException) {
                throw (IOException) ex;
            }
        }

        return result;
    }
}
