/*
 * Builds the paged request for plannable users and returns a handler that fills the loader's
 * collection. The constructor turns paging on with 500 rows per page. getUrl sends the loader's
 * current pageSize and pageNumber with the start date and company id. The query string is the same
 * as the device request; only the service path differs.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.ws.adapters.PlannableUserWebAdapter;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.Locale;

public class PlannableUserWebProxy extends
		QuatenusWSGetLoader<PlannableUser> {

	private static final int WS_PAGE_SIZE = 500;
	private int companyId;
	private long startDate;
	
	public PlannableUserWebProxy(int companyId, long startDate) {
		// pageNumber is not set here; getUrl reads it from the loader state with pageSize.
		this.pageSize = WS_PAGE_SIZE ;
		this.isPagingEnabled = true;
		
		this.startDate = startDate;
		this.companyId = companyId;
	}

	@Override
	protected String getUrl(Context ctx, ApplicationPreferences prefs) {

		// The service path comes from the users string resource. companyIds and deviceIds stay
		// empty, and the company is passed as currentCompanyId. Locale.US keeps the %d numbers,
		// including the long startDate, in ASCII digits.
		return String.format(
				Locale.US,
				"%s%s?filter=&companyIds=&startDate=%d&deviceIds=&cultureInfo=%s&timeZoneOffset=%s&pagesize=%d&currentPage=%d&sortColumnName=&sortDirection=&plannableOnly=true&currentCompanyId=%d",
				prefs.getUrl(),
				ctx.getString(R.string.srv_plannable_users_get),
				startDate,
				QuatenusSystem.getCultureInfo(),
				"UTC",
				this.pageSize,
				this.pageNumber,
				this.companyId);

	}

	@Override
	protected QuatenusDefaultHandler getXMLParser() {
		// The cast assumes the base class stores collection as an ArrayList.
		return new PlannableUserWebAdapter(
				(ArrayList<PlannableUser>) this.collection,
				new QuatenusEncryptedResult());
	}
}
