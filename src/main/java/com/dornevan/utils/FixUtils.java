package com.dornevan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dornevan.preferences.ApplicationPreferences;

import java.util.List;

/**
 * One-off repairs of stored data, run by the application's version hook after an upgrade.
 */
public final class FixUtils {

	private FixUtils() {
	}

	/**
	 * Repairs the stored server URL: surrounding spaces and trailing slashes are removed and a
	 * URL without a scheme gets "http://" (e.g. " server.example/ " becomes
	 * "http://server.example"); an empty URL becomes the first server that login offers. The
	 * preferences are saved only when the URL changed.
	 */
	public static void fixPreferenceServerUrl(Context context) {
		ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
		String url = preferences.getUrl() == null ? "" : preferences.getUrl().trim();
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		if (TextUtils.isEmpty(url)) {
			List<String> servers = LocationUtils.getServerUrlList(context);
			if (!servers.isEmpty()) {
				url = servers.get(0);
			}
		} else if (!url.contains("://")) {
			url = "http://" + url;
		}
		if (!url.equals(preferences.getUrl())) {
			preferences.setUrl(url).save();
		}
	}
}
