/*
 * Fetches the full company record in the background for the company id kept in application
 * preferences. On the UI thread it then copies the record's country code into AppPrefs and into
 * the application meta properties service. An optional listener is told afterwards whether the
 * stored code changed. The Context given to execute is not read; every step uses the one passed to
 * the constructor.
 */
package com.lorlarel;

import android.content.Context;
import android.os.AsyncTask;

import androidx.core.util.ObjectsCompat;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.callback.OnItemListener;
import com.dornevan.dal.QuatenusCompanyFull;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.ticket.loaders.QuatenusCompanyFullTicketLoader;

import java.util.ArrayList;

/**
 * Loader of {@link QuatenusCompanyFull com company full loader}
 */
public class CompanyLoader extends AsyncTask<Context, Void, QuatenusCompanyFull> {

    private final Context ctx;
    private final OnItemListener<Boolean> listener;

    public CompanyLoader(Context ctx) {

        this(ctx, null);
    }

    public CompanyLoader(Context ctx, OnItemListener<Boolean> listener) {

        this.ctx = ctx;
        this.listener = listener;
    }

    @Override
    protected QuatenusCompanyFull doInBackground(Context... integers) {

        final ApplicationPreferences ap = ApplicationPreferences.getInstance(ctx);
        // Ids of zero or less skip the fetch and yield null, so onPostExecute saves nothing and
        // reports false.
        if (ap.getCompanyId() > 0) {
            final QuatenusCompanyFullTicketLoader loader = new QuatenusCompanyFullTicketLoader(ap.getCompanyId());
            final ArrayList<QuatenusCompanyFull> ticket = loader.load(ctx, ap, null);
            // Only the first record of the loaded list is used; an empty list also yields null.
            if (ticket.size() > 0) {
                return ticket.get(0);
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(QuatenusCompanyFull data) {

        boolean diff = false;
        if (data != null) {
            // ObjectsCompat.equals treats two nulls as equal, so a save and a true result happen
            // only when the loaded code differs from the stored one. The meta properties below are
            // set either way.
            if (!ObjectsCompat.equals(AppPrefs.get().getCompanyCountryIso3166Alpha2Code(), data.getCountryIso3166Alpha2Code())) {
                AppPrefs.get().setCompanyCountryIso3166Alpha2Code(data.getCountryIso3166Alpha2Code()).save();
                diff = true;
            }

            IApplicationMetaProperties props = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class, ctx);
            if (props != null) {
                props.setCurrentCountryIso3166(data.getCountryIso3166Alpha2Code());
            }
        }

        if (listener != null) {
            listener.onItem(diff);
        }
    }
}
