/*
 * Does the same job as the framework-preference time-zone list, but for the androidx preference
 * API. getList loads time zones on a worker thread and posts them back through a Handler to
 * onListLoad. The method immediately returns an empty list.
 */
package com.lorlarel.base.preferences.preference;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.dornevan.preferences.preference.SearchListItemInterface;
import com.dornevan.preferences.preference.SearchListXPreference;
import com.dornevan.ticket.loaders.QuatenusTimeZoneTicketLoader;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchList to allow search for Timezones
 */
public class TimezoneSearchListXPreference extends SearchListXPreference
        implements Preference.OnPreferenceChangeListener {
    private Handler handler;

    public TimezoneSearchListXPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceChangeListener(this);
        // A Handler made here posts to the Looper of the thread running the constructor, which
        // must have one.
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

                // The loader call blocks the worker thread, not the caller of getList.
                timezones.addAll(quatenusTimeZoneTicketLoader.load(getContext(), prefs.getAppPreferences(), true, forceReload, true, null));

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onListLoad(timezones);
                    }
                });
            }
        };
        thread.start();

        // The items arrive later through onListLoad, not through this return value.
        return contactList;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts any new value unconditionally.
        return true;
    }
}
