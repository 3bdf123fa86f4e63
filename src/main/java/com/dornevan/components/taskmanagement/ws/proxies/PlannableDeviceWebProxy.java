/*
 * Builds the paged request for plannable devices and returns a handler that fills the loader's
 * collection. The constructor turns paging on with 500 rows per page. getUrl puts the loader's
 * current pageSize and pageNumber into each request, next to the start date and company id.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.ws.adapters.PlannableDeviceWebAdapter;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.Locale;

public class PlannableDeviceWebProxy extends QuatenusWSGetLoader<PlannableDevice> {

	private static final int WS_PAGE_SIZE = 500;
	private long startDate;
	/**
	 * companyId is stored boxed as an Integer, which the %d conversion in getUrl accepts.
	 */
	private Object companyId;
	
	public PlannableDeviceWebProxy(int companyId, long startDate) {
		// Paging fields are set here; pageNumber is not set in this class and is read in getUrl.
		this.isPagingEnabled = true;
		this.pageSize = WS_PAGE_SIZE;
		this.startDate = startDate;
		this.companyId = companyId;
	}

	@Override
	protected String getUrl(Context ctx, ApplicationPreferences prefs) {

		// The service path comes from a string resource. companyIds and deviceIds are sent empty,
		// and the company goes in currentCompanyId. Locale.US keeps all %d values in ASCII digits.
		return String.format(
				Locale.US,
				"%s%s?filter=&companyIds=&startDate=%d&deviceIds=&cultureInfo=%s&timeZoneOffset=%s&pagesize=%d&currentPage=%d&sortColumnName=&sortDirection=&plannableOnly=true&currentCompanyId=%d",
				prefs.getUrl(),
				ctx.getString(R.string.srv_plannable_devices_get),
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
		return new PlannableDeviceWebAdapter(
				(ArrayList<PlannableDevice>) this.collection,
				new QuatenusEncryptedResult());
	}

}
