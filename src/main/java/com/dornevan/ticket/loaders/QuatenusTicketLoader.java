package com.dornevan.ticket.loaders;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.sql.helpers.TicketHelper;
import com.dornevan.utils.LogUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads reference data from a GET web service and keeps the reply as a "ticket"
 * ({@link TicketHelper}), so the data can be given again without asking the server while the
 * ticket is fresh, or when the server cannot be reached.
 * <p>
 * The request goes through {@link QuatenusWSGetLoader} (token, 403 retry, error reporting). The
 * ticket is the reply text, stored under {@link #getTicketName()} and a key made of the user name
 * and the request URL; it is fresh for {@link #getTicketLifetimeMillis()} after it was saved.
 * <p>
 * load(context, preferences, useTicket, forceReload, useExpiredTicket, listener):
 * <ul>
 * <li>useTicket: a fresh ticket is returned without asking the server (unless forceReload);</li>
 * <li>forceReload: the server is asked even when a fresh ticket exists;</li>
 * <li>useExpiredTicket: when the server cannot give the data, the stored ticket is returned even
 * if it is no longer fresh.</li>
 * </ul>
 * Every successful reply replaces the ticket. The result is never null: with neither a reply nor
 * a usable ticket it is empty, and the failure went to the listener's onError.
 */
public abstract class QuatenusTicketLoader<T> {

    private static final String LOG_TAG = "QuatenusTicketLoader";

    /** How long a ticket stays fresh unless a loader says otherwise: 12 hours. */
    public static final long DEFAULT_TICKET_LIFETIME_MILLIS = 12L * 60L * 60L * 1000L;

    protected QuatenusTicketLoader() {
    }

    /** The request URL, without the token. */
    protected abstract String getUrl(Context context, ApplicationPreferences preferences);

    /** A new handler that parses one reply into rows. */
    protected abstract QuatenusDefaultHandler getXMLParser(List<T> rows, QuatenusEncryptedResult result);

    /** The name the tickets of this loader are stored under; deleteTicket removes them all. */
    protected String getTicketName() {
        return getClass().getName();
    }

    protected long getTicketLifetimeMillis() {
        return DEFAULT_TICKET_LIFETIME_MILLIS;
    }

    /**
     * Turns the parsed rows into the result (for example links flat rows into trees). By default
     * the rows are the result.
     */
    protected ArrayList<T> toResult(ArrayList<T> rows) {
        return rows;
    }

    /** Same as load(context, preferences, true, false, true, listener). */
    public ArrayList<T> load(Context context, ApplicationPreferences preferences,
                             QuatenusWSUtils.onWebServiceResult listener) {
        return load(context, preferences, true, false, true, listener);
    }

    /** Same as load(context, preferences, useTicket, false, useTicket, listener). */
    public ArrayList<T> load(Context context, ApplicationPreferences preferences, boolean useTicket,
                             QuatenusWSUtils.onWebServiceResult listener) {
        return load(context, preferences, useTicket, false, useTicket, listener);
    }

    /** Same as load(context, preferences, useTicket, forceReload, useTicket, listener). */
    public ArrayList<T> load(Context context, ApplicationPreferences preferences, boolean useTicket,
                             boolean forceReload, QuatenusWSUtils.onWebServiceResult listener) {
        return load(context, preferences, useTicket, forceReload, useTicket, listener);
    }

    /**
     * Gives the data from a fresh ticket or from the server, as the class comment describes. Runs
     * the network call on the calling thread.
     */
    public ArrayList<T> load(Context context, ApplicationPreferences preferences, boolean useTicket,
                             boolean forceReload, boolean useExpiredTicket,
                             QuatenusWSUtils.onWebServiceResult listener) {
        TicketHelper helper = new TicketHelper(context);
        String url;
        try {
            url = getUrl(context, preferences);
        } catch (RuntimeException e) {
            // For example no valid server address yet.
            LogUtils.d(LOG_TAG, e.toString());
            if (listener != null) {
                listener.onError(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            return toResult(new ArrayList<T>());
        }
        String key = getTicketKey(preferences, url);
        String name = getTicketName();

        TicketHelper.Ticket ticket = null;
        if (useTicket || useExpiredTicket) {
            try {
                ticket = helper.getTicket(name, key);
            } catch (RuntimeException e) {
                LogUtils.d(LOG_TAG, "Ticket not read: " + e);
            }
        }

        if (useTicket && !forceReload && ticket != null && isFresh(ticket)) {
            ArrayList<T> rows = parse(ticket.getReply());
            if (rows != null) {
                return toResult(rows);
            }
        }

        ArrayList<T> rows = new ArrayList<T>();
        QuatenusEncryptedResult result = new QuatenusEncryptedResult();
        if (fetch(context, preferences, url, rows, result, listener)) {
            if (result.getXml() != null) {
                try {
                    helper.saveTicket(name, key, result.getXml());
                } catch (RuntimeException e) {
                    LogUtils.d(LOG_TAG, "Ticket not saved: " + e);
                }
            }
            return toResult(rows);
        }

        if (useExpiredTicket && ticket != null) {
            ArrayList<T> stored = parse(ticket.getReply());
            if (stored != null) {
                return toResult(stored);
            }
        }
        return toResult(new ArrayList<T>());
    }

    /** Removes every ticket of this loader, so the next load asks the server. */
    public void deleteTicket(Context context) {
        new TicketHelper(context).deleteTickets(getTicketName());
    }

    private boolean isFresh(TicketHelper.Ticket ticket) {
        long age = System.currentTimeMillis() - ticket.getSavedAt();
        return age >= 0 && age < getTicketLifetimeMillis();
    }

    private static String getTicketKey(ApplicationPreferences preferences, String url) {
        String user = preferences.getUserName();
        return (user == null ? "" : user) + "|" + url;
    }

    /** The rows of a stored reply, or null when it no longer parses. */
    private ArrayList<T> parse(String reply) {
        ArrayList<T> rows = new ArrayList<T>();
        try {
            QuatenusEncryptedResult result = new QuatenusEncryptedResult();
            result.setXml(reply);
            QuatenusWSUtils.parseXML(reply, getXMLParser(rows, result));
            return rows;
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, "Ticket not parsed: " + e);
            return null;
        }
    }

    /**
     * Asks the server through a QuatenusWSGetLoader; rows receives the parsed reply and result the
     * reply text. Returns false on any failure (already reported to the listener).
     */
    private boolean fetch(Context context, ApplicationPreferences preferences, final String url,
                          List<T> rows, final QuatenusEncryptedResult result,
                          QuatenusWSUtils.onWebServiceResult listener) {
        QuatenusWSGetLoader<T> loader = new QuatenusWSGetLoader<T>() {
            @Override
            protected String getUrl(Context context, ApplicationPreferences preferences) {
                return url;
            }

            @Override
            protected QuatenusDefaultHandler getXMLParser() {
                return QuatenusTicketLoader.this.getXMLParser(collection, result);
            }
        };
        return loader.load(context, preferences, rows, listener);
    }
}
