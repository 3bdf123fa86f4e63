/*
 * A time-zone search list for the framework preference API. getList starts a worker thread that
 * loads time zones through the ticket loader using the app preferences. It then posts the loaded
 * list to a Handler, so onListLoad runs on the thread that built the preference. Every value
 * change is accepted.
 */
package com.lorlarel.base.preferences.preference;

import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dornevan.preferences.preference.SearchListItemInterface;
import com.dornevan.preferences.preference.SearchListPreference;
import com.dornevan.ticket.loaders.QuatenusTimeZoneTicketLoader;
import com.lorlarel.base.R;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchList to allow search for Timezones
 */
public class TimezoneSearchListPreference extends SearchListPreference
        implements Preference.OnPreferenceChangeListener {
    private Handler handler;

    public TimezoneSearchListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceChangeListener(this);
        // Handler() binds to the Looper of the constructing thread, so that thread must have a
        // Looper. Results posted from the worker are delivered back to it.
        handler = new Handler();
    }

    @Override
    protected List<SearchListItemInterface> getList(boolean forceReload) {
        final List<SearchListItemInterface> contactList = new ArrayList<SearchListItemInterface>();
        Thread thread = new Thread() {

            @Override
            public void run() {
                TeamEditionPreferences prefs;

                prefs = TeamEditionPreferences.getInstance(getContext());
                final List timezones = new ArrayList<>();
                QuatenusTimeZoneTicketLoader quatenusTimeZoneTicketLoader = new QuatenusTimeZoneTicketLoader();
                // forceReload is passed straight to the loader, while the other flags are fixed
                // for every call.
                timezones.addAll(quatenusTimeZoneTicketLoader.load(getContext(),
                        prefs.getAppPreferences(), true, forceReload, true, null));
                // Posting through the handler moves the onListLoad call off the worker thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onListLoad(timezones);
                    }
                });
            }
        };
        thread.start();

        // This list is returned empty and never filled, so callers get the real items only when
        // onListLoad runs.
        return contactList;
    }

    @Override
    protected String getPreferenceTitle() {
        return getTitle().toString();
    }

    @Override
    protected String getEmptyItemsMessage() {
        return getContext().getResources().getString(R.string.no_timezones);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets every new value be stored with no validation.
        return true;
    }
}
