/*
 * Checks for a newer application version and offers it to the user. startNewVersionCheck runs
 * query on its own thread. query builds a GET request from the server address, the package name,
 * the installed version code and the culture, reads the XML reply into a fresh MarketQueryResult
 * and returns an error text or null. The listener gets the result or the error on that same
 * thread, so it must move to the UI thread before calling showNewVersionDialog.
 */
package com.dornevan.marketquery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dornevan.R;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks with the server whether a newer version of the application exists
 * (GetLatestApplicationVersion, no token) and offers it to the user.
 */
public final class MarketQueryUtils {

    private static final String SRV_LATEST_VERSION = "/Quatenus10/QDats/SrvApplications.svc/GetLatestApplicationVersion";

    private MarketQueryUtils() {
    }

    /**
     * Starts the check on a new thread; the outcome goes to listener on that thread.
     */
    public static void startNewVersionCheck(Context context, final OnMarketQueryAsyncResult listener) {
        // The application context is kept so the thread holds no activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> {
            // Elements missing from the reply leave the result's defaults: empty texts, 0 and
            // false.
            MarketQueryResult result = new MarketQueryResult();
            String error = query(appContext, result);
            // With no listener the outcome is dropped.
            if (listener != null) {
                if (error == null) {
                    listener.onResultSuccess(result);
                } else {
                    listener.onResultFail(error);
                }
            }
        }, "MarketQuery").start();
    }

    /**
     * @return null on success, else the error
     */
    private static String query(Context context, final MarketQueryResult result) {
        // Declared outside the try so the error text can name the address; it stays null if
        // building the address fails.
        String url = null;
        try {
            String packageName = context.getPackageName();
            url = String.format(Locale.US, "%s%s?packageName=%s&versionCode=%d&cultureInfo=%s",
                    ApplicationPreferences.getInstance(context).getUrl(), SRV_LATEST_VERSION,
                    URLEncoder.encode(packageName, "UTF-8"), DeviceUtils.getPackageVersion(context, packageName),
                    URLEncoder.encode(QuatenusSystem.getCultureInfo(), "UTF-8"));
            Request request = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).build();
            String body;
            try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // Example: "HTTP 503 Service Unavailable (<url>)".
                    return String.format("HTTP %d %s (%s)", response.code(), response.message(), url);
                }
                body = QuatenusWSUtils.getResponseString(response);
            }
            // An empty body counts as an error, not as a success with default values.
            if (body == null || body.trim().isEmpty()) {
                return "Empty reply (" + url + ")";
            }
            QuatenusWSUtils.parseXML(body, new QuatenusDefaultHandler(new QuatenusEncryptedResult()) {
                @Override
                public void endMyElement(String uri, String localName, String name) {
                    String text = valorActual.toString().trim();
                    if (localName.equals("PackageName")) {
                        result.setPackageName(text);
                    } else if (localName.equals("VersionCode") && text.length() > 0) {
                        result.setVersionCode(getCurrentValueAsInt());
                    } else if (localName.equals("VersionName")) {
                        result.setVersionName(text);
                    } else if (localName.equals("HasNewVersion")) {
                        result.setHasNewVersion(getCurrentValueAsBoolean());
                    } else if (localName.equals("MarketUrl")) {
                        result.setMarketUrl(text);
                    } else if (localName.equals("ReleaseNotes")) {
                        result.setReleaseNotes(text);
                    }
                    // Clears the collected text so the next element's value is read alone.
                    valorActual.setLength(0);
                }
            });
            return null;
        } catch (Exception e) {
            // Every failure, from encoding through parsing, becomes one error text holding the
            // address and the exception.
            return "Could not read " + url + ": " + e;
        }
    }

    /**
     * When the result has a newer version, asks the user whether to install it; "Update" opens the
     * market address. Does nothing otherwise or when the activity is finishing. Call on the UI
     * thread.
     */
    public static void showNewVersionDialog(final Activity activity, final MarketQueryResult result) {
        // Showing a dialog on a finishing activity would fail, so it is skipped.
        if (result == null || !result.hasNewVersion() || activity == null || activity.isFinishing()) {
            return;
        }
        String message = activity.getString(R.string.market_new_version_message, result.getVersionName());
        if (!TextUtils.isEmpty(result.getReleaseNotes())) {
            // Release notes follow the message after a blank line.
            message = message + "\n\n" + result.getReleaseNotes();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.market_new_version_title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.market_update, (dialog, which) -> {
                    if (TextUtils.isEmpty(result.getMarketUrl())) {
                        // With no market address, Update only closes the dialog.
                        return;
                    }
                    try {
                        // ACTION_VIEW lets whichever installed app handles the address open it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getMarketUrl())));
                    } catch (ActivityNotFoundException e) {
                        // nothing can open the address
                    }
                })
                .show();
    }
}
