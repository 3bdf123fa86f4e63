/*
 * Builds the last-position request for a list of users or devices and returns a handler that fills
 * the loader's collection with LastPosition rows. The constructor turns the id list into a
 * comma-separated string once. getUrl picks the userIds or deviceIds parameter from the agent
 * type.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.LastPosition;
import com.dornevan.components.taskmanagement.ws.adapters.LastPositionWebAdapter;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LastPositionWebProxy extends QuatenusWSGetLoader<LastPosition> {

	private int companyId;

	private int type;

	private String stringIds;

	/**
	 * Example: ids [5, 9] build "5,9," and the last character is cut, giving "5,9". An empty list
	 * gives "". A null element is appended as "null".
	 */
	public LastPositionWebProxy(int companyId, int type, List<Integer> ids) {
		this.companyId = companyId;
		this.type = type;

		StringBuffer sbIds = new StringBuffer();
		for (Integer id : ids)
			sbIds.append(id + ",");

		if (sbIds.length() > 0) {
			stringIds = sbIds.substring(0, sbIds.length() - 1);
		} else {
			stringIds = "";
		}

	}

	@Override
	protected String getUrl(Context context, ApplicationPreferences prefs) {

		// Only TYPE_USER is tested, so TYPE_DEVICE and any other value send the ids as deviceIds.
		if (type == LastPositionAgentType.TYPE_USER) {

			/* Construimos la url del webservice */
			return String.format(
					Locale.US,
					"%s%s?filter=&companyId=%d&userIds=%s&cultureInfo=%s&timeZoneOffset=%s",
					prefs.getUrl(), WebProxyConstants.srvLastPositionGet,
					companyId, stringIds, QuatenusSystem.getCultureInfo(),
					"UTC");
		} else {

			return String
					.format(Locale.US,
							"%s%s?filter=&companyId=%d&deviceIds=%s&cultureInfo=%s&timeZoneOffset=%s",
							prefs.getUrl(),
							WebProxyConstants.srvLastPositionGet, companyId,
							stringIds, QuatenusSystem.getCultureInfo(),
							"UTC");
		}
	}

	@Override
	protected QuatenusDefaultHandler getXMLParser() {
		// The cast assumes the base class stores collection as an ArrayList.
		return new LastPositionWebAdapter((ArrayList<LastPosition>) collection,
				new QuatenusEncryptedResult());
	}

	/**
	 * These are the values the constructor's type argument is compared against in getUrl.
	 */
	public static class LastPositionAgentType {
		public static int TYPE_USER = 0;
		public static int TYPE_DEVICE = 1;
	}
}
