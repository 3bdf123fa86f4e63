package com.dornevan.utils;

import android.content.Context;

import com.dornevan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the app's web server is.
 */
public final class LocationUtils {

	private LocationUtils() {
	}

	/**
	 * The servers offered at login, in the order they are tried (resource array server_url_list).
	 * Blank entries and repeats are left out; the first entry is the default server.
	 */
	public static List<String> getServerUrlList(Context context) {
		String[] servers = context.getResources().getStringArray(R.array.server_url_list);
		List<String> list = new ArrayList<String>(servers.length);
		for (String server : servers) {
			if (server == null) {
				continue;
			}
			String trimmed = server.trim();
			if (!trimmed.isEmpty() && !list.contains(trimmed)) {
				list.add(trimmed);
			}
		}
		return list;
	}
}
