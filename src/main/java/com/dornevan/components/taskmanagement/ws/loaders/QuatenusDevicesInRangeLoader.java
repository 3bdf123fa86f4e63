/*
 * Builds the request for the web service's GetDevicesLocationsInRange method through a secure GET
 * loader. It overrides getUrl to build the request address and getXMLParser to return a handler
 * that writes parsed rows into the loader's collection. The three-argument constructor stores the
 * reference latitude, longitude and range in fields and creates that collection.
 */
package com.dornevan.components.taskmanagement.ws.loaders;

import android.content.Context;

import com.dornevan.components.taskmanagement.dal.QuatenusDeviceLocationInRange;
import com.dornevan.components.taskmanagement.ws.xml.GetDeviceLocationInRangeXMLHandler;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.utils.Constants;
import com.dornevan.utils.LocalizedNumber;
import com.dornevan.web.loaders.QuatenusWSSecureGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.Locale;

public class QuatenusDevicesInRangeLoader extends
		QuatenusWSSecureGetLoader<QuatenusDeviceLocationInRange> {

	float referenceLatitude;
	float referenceLongitude;
	int range;

	public QuatenusDevicesInRangeLoader() {
	}

	public QuatenusDevicesInRangeLoader(float referenceLatitude,
			float referenceLongitude, int range) {

		// The collection is created here so that the handler from getXMLParser has a list to fill.
		// The no-argument constructor does not create one.
		this.collection = new ArrayList<QuatenusDeviceLocationInRange>();
		this.referenceLatitude = referenceLatitude;
		this.referenceLongitude = referenceLongitude;
		this.range = range;
	}

	@Override
	protected String getUrl(Context context, ApplicationPreferences prefs) {
		LocalizedNumber.getInstance()
				.writerFormat(referenceLatitude, 12);
		LocalizedNumber.getInstance().writerFormat(referenceLongitude, 12);

		// Locale.US keeps the %d company id in ASCII digits. Only spaces in the time zone id are
		// escaped, so "W. Europe Standard Time" becomes "W.%20Europe%20Standard%20Time".
		// currentPage and pageSize are sent empty, and the range unit is always the kilometre
		// constant.
		return String.format(Locale.US, "%s%s%s?timeZoneOffset=%s&cultureInfo=%s&companyIds=%d&rangeUnits=%s&currentPage=&pageSize=&isEnabled=true",
                prefs.getUrl(), "/Quatenus10/QDats/SrvLocationGet.svc/",
                "GetDevicesLocationsInRange",
                prefs.getTimeZoneId().replace(" ", "%20"),
                QuatenusSystem.getCultureInfo(), prefs.getCompanyId(),
                Constants.RANGE_UNITS_KM
		);
	}

	@Override
	protected QuatenusDefaultHandler getXMLParser(QuatenusEncryptedResult res) {
		// The handler gets the same collection and the encrypted result that the secure loader
		// passes in, so parsed rows end up in this loader's collection.
		return new GetDeviceLocationInRangeXMLHandler(this.collection, res);
	}

}
