/*
 * Asks the server, in the background, whether the app should use another address. With a
 * successful login stored, it calls the server-address service at the stored URL, sending that URL
 * and the application's short name, then reads the first parsed reply. It saves the reply's URL
 * only when the reply reports a change to a non-empty URL that differs from the stored one. The
 * Boolean result is true only in that case; no stored login, a failed load or an empty reply give
 * false.
 */
package com.dornevan.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.web.loaders.QuatenusUrlBuilder;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server which address the application should use and, when the server gives another
 * one than the stored address, stores it. The result is true when the address was changed.
 */
public class UrlCheckerTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;

    public UrlCheckerTask(Context context) {
        // The application context is used, so a running task holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
        // Without a stored successful login, the server is not asked.
        if (!preferences.isLoginSuccessfully()) {
            return false;
        }

        IApplicationMetaProperties properties = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class, context);
        // The name is empty when no metadata service is available.
        String applicationName = properties != null ? properties.getSmallApplicationName() : "";

        List<ServerUrlResult> results = new ArrayList<>();
        if (!new ServerUrlLoader(preferences.getUrl(), applicationName).load(context, preferences, results, null)
                || results.isEmpty()) {
            return false;
        }

        // Only the first reply is used; getXMLParser adds one result each time it builds a parser.
        ServerUrlResult result = results.get(0);
        // A reply marked as changed but carrying the URL already stored saves nothing and gives
        // false.
        if (result.changed && result.url != null && result.url.length() > 0
                && !result.url.equals(preferences.getUrl())) {
            preferences.setUrl(result.url);
            preferences.save();
            return true;
        }
        return false;
    }

    /**
     * Reply of the server address check.
     */
    private static class ServerUrlResult {
        /**
         * Set from the trimmed text of the Url element.
         */
        private String url;
        private boolean changed;
    }

    private static class ServerUrlLoader extends QuatenusWSGetLoader<ServerUrlResult> {

        /**
         * Appended to the stored base URL in getUrl.
         */
        private static final String SERVER_URL_PATH = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetServerUrl";

        private final String currentUrl;
        private final String applicationName;

        ServerUrlLoader(String currentUrl, String applicationName) {
            // Null becomes empty, so both query parameters are always sent.
            this.currentUrl = currentUrl == null ? "" : currentUrl;
            this.applicationName = applicationName == null ? "" : applicationName;
        }

        @Override
        protected String getUrl(Context context, ApplicationPreferences preferences) {
            return QuatenusUrlBuilder.forPath(preferences.getUrl(), SERVER_URL_PATH)
                    .addQueryParameter("currentUrl", currentUrl)
                    .addQueryParameter("applicationName", applicationName)
                    .build().toString();
        }

        @Override
        protected QuatenusDefaultHandler getXMLParser() {
            final ServerUrlResult result = new ServerUrlResult();
            // The result is added as soon as the parser is made. A reply without Url or Changed
            // elements leaves url null and changed false, and the checks in doInBackground then
            // reject it.
            collection.add(result);
            return new QuatenusDefaultHandler(new QuatenusEncryptedResult()) {
                @Override
                public void endMyElement(String uri, String localName, String name) {
                    if (localName.equals("Url")) {
                        // valorActual holds the text gathered for the element that just ended.
                        result.url = valorActual.toString().trim();
                    } else if (localName.equals("Changed")) {
                        result.changed = getCurrentValueAsBoolean();
                    }
                    // The collected text is cleared after every element, so one element's text
                    // does not run into the next.
                    valorActual.setLength(0);
                }
            };
        }
    }
}
