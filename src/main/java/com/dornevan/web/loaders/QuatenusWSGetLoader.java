package com.dornevan.web.loaders;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.readers.QuatenusTokenReader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a list of objects from a GET web service that answers in XML.
 * <p>
 * Subclasses build the request URL in {@link #getUrl} (without the session token, which is added
 * here as the "token" query parameter) and give the SAX handler in {@link #getXMLParser}, which
 * must fill {@link #collection}. {@link #load} fetches, parses and returns the rows in the
 * caller's list.
 * <p>
 * Paging: when {@link #isPagingEnabled} is set, getUrl puts {@link #pageNumber} (1 for the first
 * page) and {@link #pageSize} in the URL, and pages are requested one after the other until a
 * page is empty, a page is shorter than pageSize, the rows read reach the total that the handler
 * reports ({@link QuatenusDefaultHandler#getTotalRows()}), or a page holds more rows than asked
 * for (the server did not page).
 * <p>
 * A reply of HTTP 403 means the token is no longer accepted: the token is read again once and the
 * request repeated. Any failure is reported to the listener's onError, and the caller's list then
 * receives nothing from this load.
 */
public abstract class QuatenusWSGetLoader<T> {

    private static final String LOG_TAG = "QuatenusWSGetLoader";

    /** HTTP status the server gives for a missing, wrong or expired token. */
    private static final int HTTP_FORBIDDEN = 403;

    /** Upper bound of pages read by one load, against a server that keeps answering full pages. */
    private static final int MAX_PAGES = 100000;

    /** The context of the running load; set by load before getUrl is called. */
    protected Context context;

    /** Rows of the reply being parsed; handed to the handler by getXMLParser. */
    protected List<T> collection;

    /** Rows read so far by the running load, over all pages. */
    protected List<T> currentCollection = new ArrayList<T>();

    /** When true, pages of pageSize rows are read until the whole result is read. */
    protected boolean isPagingEnabled = false;

    /** Rows per page when paging is enabled. */
    protected int pageSize = 0;

    /** Page being requested, starting at 1. */
    protected int pageNumber = 1;

    protected QuatenusWSGetLoader() {
    }

    /**
     * The request URL for the current page, without the token.
     */
    protected abstract String getUrl(Context context, ApplicationPreferences preferences);

    /**
     * A new handler that parses one reply into {@link #collection}.
     */
    protected abstract QuatenusDefaultHandler getXMLParser();

    /**
     * Whether the listener is told of the exchange through secureConnectStarted/Finished.
     */
    protected boolean notifySecureConnection() {
        return false;
    }

    protected void log(String message) {
        LogUtils.d(LOG_TAG, message);
    }

    /**
     * Reads every row (every page when paging is enabled) into results, after the rows it already
     * holds. Runs the network call on the calling thread.
     *
     * @param listener told of failures through onError; may be null
     * @return true when the whole result was read and parsed
     */
    public boolean load(Context context, ApplicationPreferences preferences, List<T> results,
                        QuatenusWSUtils.onWebServiceResult listener) {
        this.context = context;
        this.currentCollection = new ArrayList<T>();
        this.pageNumber = 1;
        boolean success = true;

        if (notifySecureConnection() && listener != null) {
            listener.secureConnectStarted();
        }
        try {
            while (true) {
                collection = new ArrayList<T>();
                QuatenusDefaultHandler handler = getXMLParser();
                String reply = fetch(context, preferences, listener);
                if (reply == null) {
                    success = false;
                    break;
                }
                if (handler.getEncryptedResult() != null) {
                    handler.getEncryptedResult().setXml(reply);
                }
                QuatenusWSUtils.parseXML(reply, handler);
                int pageRows = collection.size();
                currentCollection.addAll(collection);

                if (!isPagingEnabled || !hasMorePages(pageRows, handler.getTotalRows())) {
                    break;
                }
                pageNumber++;
            }
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, e.toString());
            if (listener != null) {
                listener.onError(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            success = false;
        } finally {
            if (notifySecureConnection() && listener != null) {
                listener.secureConnectFinished();
            }
        }

        if (success && results != null) {
            results.addAll(currentCollection);
        }
        return success;
    }

    private boolean hasMorePages(int pageRows, Integer totalRows) {
        if (pageRows == 0 || pageSize <= 0 || pageRows != pageSize) {
            // Empty page, a short last page, or a server that ignored the page size.
            return false;
        }
        if (totalRows != null && totalRows.intValue() > 0
                && currentCollection.size() >= totalRows.intValue()) {
            return false;
        }
        return pageNumber < MAX_PAGES;
    }

    /**
     * GETs the current page with the token; on 403 reads a new token once and repeats. Returns the
     * reply text, or null after reporting the failure to the listener.
     */
    private String fetch(Context context, ApplicationPreferences preferences,
                         QuatenusWSUtils.onWebServiceResult listener) throws Exception {
        String url = getUrl(context, preferences);
        Response response = get(context, url, preferences);
        try {
            if (response.code() == HTTP_FORBIDDEN) {
                response.close();
                new QuatenusTokenReader().read(context, preferences, true);
                response = get(context, url, preferences);
            }
            if (!response.isSuccessful()) {
                if (listener != null) {
                    listener.onError(String.format("HTTP %d %s (%s)", response.code(), response.message(), url));
                }
                return null;
            }
            String body = QuatenusWSUtils.getResponseString(response);
            if (body == null) {
                if (listener != null) {
                    listener.onError("Empty reply (" + url + ")");
                }
                return null;
            }
            return body;
        } finally {
            response.close();
        }
    }

    private static Response get(Context context, String url, ApplicationPreferences preferences)
            throws java.io.IOException {
        String withToken = QuatenusWSUtils.addTokenToUrl(url, preferences.getBestToken().getToken());
        Request request = new Request.Builder().url(withToken).get().build();
        return NetworkUtils.getOKHttpClient(context, withToken).newCall(request).execute();
    }
}
