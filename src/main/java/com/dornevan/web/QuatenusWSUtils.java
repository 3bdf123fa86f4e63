package com.dornevan.web;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.soap.helpers.QuatenusSoapHelper;
import com.dornevan.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Shared plumbing for the web service calls: the listener contract, SOAP posting, XML parsing and
 * small response/URL helpers.
 */
public class QuatenusWSUtils {

    private static final MediaType SOAP_11_CONTENT_TYPE = MediaType.parse("text/xml; charset=utf-8");

    /**
     * Name of the query parameter that carries the session token on plain GET URLs.
     */
    private static final String TOKEN_PARAMETER = "token";

    /**
     * Listener for the progress and outcome of a web service call.
     */
    public interface onWebServiceResult {
        /**
         * The call failed; message is meant for the user.
         */
        void onError(String message);

        /**
         * Progress or status text about the call.
         */
        void onInformationReport(String message);

        /**
         * The operation finished; success tells whether it did what was asked.
         */
        void onFinish(boolean success, String message);

        /**
         * A connection to the server is about to be opened.
         */
        void secureConnectStarted();

        /**
         * The connection opened by secureConnectStarted has ended.
         */
        void secureConnectFinished();

        boolean hasIssueToInform();

        String getIssueToInform();

        void informSecurityIssue(String issue);

        /**
         * Resets whatever state the listener collected, so it can be reused for another call.
         */
        void clearListener();
    }

    /**
     * A listener that does nothing. Subclass it to handle only the callbacks of interest.
     */
    public static class OnWebServiceResultEmpty implements onWebServiceResult {

        @Override
        public void onError(String message) {
        }

        @Override
        public void onInformationReport(String message) {
        }

        @Override
        public void onFinish(boolean success, String message) {
        }

        @Override
        public void secureConnectStarted() {
        }

        @Override
        public void secureConnectFinished() {
        }

        @Override
        public boolean hasIssueToInform() {
            return false;
        }

        @Override
        public String getIssueToInform() {
            return null;
        }

        @Override
        public void informSecurityIssue(String issue) {
        }

        @Override
        public void clearListener() {
        }
    }

    /**
     * A listener that records whether an error was reported. isSuccess() stays true until onError
     * is called; clearListener() makes it true again. getError() holds the last error message.
     */
    public static class OnWebServiceResultError implements onWebServiceResult {

        private boolean success = true;
        private String error = null;
        private String securityIssue = null;

        @Override
        public void onError(String message) {
            success = false;
            error = message;
        }

        @Override
        public void onInformationReport(String message) {
        }

        @Override
        public void onFinish(boolean success, String message) {
        }

        @Override
        public void secureConnectStarted() {
        }

        @Override
        public void secureConnectFinished() {
        }

        @Override
        public boolean hasIssueToInform() {
            return securityIssue != null && securityIssue.length() > 0;
        }

        @Override
        public String getIssueToInform() {
            return securityIssue;
        }

        @Override
        public void informSecurityIssue(String issue) {
            securityIssue = issue;
        }

        @Override
        public void clearListener() {
            success = true;
            error = null;
            securityIssue = null;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getError() {
            return error;
        }
    }

    public QuatenusWSUtils() {
    }

    /**
     * Posts the helper's envelope as a SOAP 1.1 request (text/xml, UTF-8) and returns the reply
     * body. The SOAPAction header is sent exactly as given, so callers choose whether it is
     * quoted.
     * <p>
     * Any reply with a body is returned whatever its HTTP status, because SOAP faults come back
     * as HTTP 500 with a Fault body that the callers parse. A reply without a body returns null
     * and, when it was not a success status, is reported through callback.onError. Transport
     * failures are thrown, not reported, because every caller reports them itself.
     *
     * @param notifySecureConnection when true, callback.secureConnectStarted/Finished bracket the
     *                               exchange
     * @param callback               may be null
     */
    public String executeSoapRequest(Context context,
                                     ApplicationPreferences preferences,
                                     String url,
                                     String soapAction,
                                     QuatenusSoapHelper soapHelper,
                                     boolean notifySecureConnection,
                                     onWebServiceResult callback) throws IOException {
        String envelope = soapHelper.getSoapEnvelope();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(SOAP_11_CONTENT_TYPE, envelope.getBytes("UTF-8")));
        if (soapAction != null) {
            builder.header("SOAPAction", soapAction);
        }
        Request request = builder.build();

        if (notifySecureConnection && callback != null) {
            callback.secureConnectStarted();
        }
        try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
            String body = getResponseString(response);
            if (body == null || body.isEmpty()) {
                if (!response.isSuccessful() && callback != null) {
                    callback.onError(String.format("HTTP %d %s (%s)", response.code(), response.message(), url));
                }
                return null;
            }
            return body;
        } finally {
            if (notifySecureConnection && callback != null) {
                callback.secureConnectFinished();
            }
        }
    }

    /**
     * Parses xml with handler. The parser is namespace aware, so handlers get local names
     * without prefixes (for example "Fault" for "s:Fault").
     */
    public static void parseXML(String xml, DefaultHandler handler)
            throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        parser.parse(new InputSource(new StringReader(xml)), handler);
    }

    /**
     * Appends the session token to url as the "token" query parameter (URL-encoded), using '?'
     * or '&' depending on whether url already has a query.
     */
    public static String addTokenToUrl(String url, String token) {
        String encoded;
        try {
            encoded = URLEncoder.encode(token == null ? "" : token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
        int fragment = url.indexOf('#');
        String base = fragment >= 0 ? url.substring(0, fragment) : url;
        String tail = fragment >= 0 ? url.substring(fragment) : "";
        char separator;
        if (base.indexOf('?') < 0) {
            separator = '?';
        } else if (base.endsWith("?") || base.endsWith("&")) {
            separator = 0;
        } else {
            separator = '&';
        }
        StringBuilder result = new StringBuilder(base);
        if (separator != 0) {
            result.append(separator);
        }
        result.append(TOKEN_PARAMETER).append('=').append(encoded).append(tail);
        return result.toString();
    }

    /**
     * The whole response body as text, decoded with the charset of its Content-Type (UTF-8 when
     * none is given); null when the response has no body. Consumes and closes the body.
     */
    public static String getResponseString(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        return body.string();
    }

    /**
     * The response body as a stream, or null when there is none. The caller reads and closes it.
     */
    public static InputStream getResponseAsInputStream(Response response) {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        return body.byteStream();
    }
}
