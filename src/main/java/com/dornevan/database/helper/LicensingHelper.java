/*
 * Keeps the licensing data for this application, device and company. reload queues reloadSync on a
 * single background thread. reloadSync builds a GetLicensingData URL from the stored server URL,
 * the application name, the company id and the device id, then adds the token. It fetches the
 * reply without the cache and parses the XML into one-element holders. Finally it writes all five
 * values into private preferences in one edit. Any failure in the fetch or the parse stores
 * licensed false, with the URL and the exception as the message.
 */
package com.dornevan.database.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the licensing data of this application, device and company as the server gives it
 * (GetLicensingData). The data is stored in private preferences; a failed request stores "not
 * licensed" with the error as message, so no failure counts as a licence.
 */
public final class LicensingHelper {

	private static final String SRV_LICENSING = "/Quatenus10/QDats/SrvLicensing.svc/GetLicensingData";

	private static final String PREFERENCES = "quatenus_licensing";
	private static final String KEY_IS_LICENSED = "is_licensed";
	private static final String KEY_LICENSE_TYPE = "license_type";
	private static final String KEY_VALID_UNTIL_EPOCH = "valid_until_epoch";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_COMPANY_ID = "company_id";

	/**
	 * One thread means reloads never run at the same time; queued calls run one after another in
	 * call order.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	private LicensingHelper() {
	}

	/**
	 * Reloads the licensing data in the background.
	 */
	public static void reload(final Context context) {
		// The queued task holds the application context when there is one, so it does not keep an
		// activity alive.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		EXECUTOR.execute(() -> reloadSync(appContext));
	}

	/**
	 * Asks the server for the licensing data of the current company and stores the answer. Runs on
	 * the calling thread (never the UI thread).
	 */
	public static void reloadSync(Context context) {
		ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
		// One-element arrays let the anonymous handler below write results, because it can only
		// capture effectively final locals. The start values are what gets stored for any element
		// the reply lacks.
		final boolean[] licensed = {false};
		final String[] licenseType = {""};
		final long[] validUntil = {0};
		final String[] message = {""};
		// Declared outside the try so the catch can put it in the message; it is still null there
		// if building it failed.
		String url = null;
		try {
			// The company id is formatted as a decimal, so company 12 gives "companyId=12"; the
			// other two values are URL-encoded.
			url = String.format("%s%s?applicationName=%s&companyId=%d&deviceId=%s", preferences.getUrl(), SRV_LICENSING,
					encode(getApplicationName()), preferences.getCompanyId(), encode(DeviceUtils.getDeviceIMEI(context)));
			// With no best token, an empty token string is added.
			url = QuatenusWSUtils.addTokenToUrl(url, preferences.getBestToken() == null ? "" : preferences.getBestToken().getToken());
			// FORCE_NETWORK skips any cached response, so the stored data is always the server's
			// current answer.
			Request request = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).build();
			String body;
			try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
				// A non-2xx status becomes an IOException, so the catch records it, for example as
				// "HTTP 503".
				if (!response.isSuccessful()) {
					throw new java.io.IOException("HTTP " + response.code());
				}
				body = QuatenusWSUtils.getResponseString(response);
			}
			QuatenusWSUtils.parseXML(body, new QuatenusDefaultHandler(new QuatenusEncryptedResult()) {
				@Override
				public void endMyElement(String uri, String localName, String name) {
					String text = valorActual.toString().trim();
					if (localName.equals("IsLicensed")) {
						licensed[0] = getCurrentValueAsBoolean();
					} else if (localName.equals("LicenseType")) {
						licenseType[0] = text;
					} else if (localName.equals("ValidUntilEpoch") && text.length() > 0) {
						validUntil[0] = getCurrentValueAsLong();
					} else if (localName.equals("Message")) {
						message[0] = text;
					}
					// The text buffer is cleared at each element end, so the next element's text
					// does not begin with this one's.
					valorActual.setLength(0);
				}
			});
		} catch (Exception e) {
			LogUtils.printException(e, false);
			// Reset here because IsLicensed may already have been parsed as true before a later
			// step failed.
			licensed[0] = false;
			message[0] = "Could not read " + url + ": " + e;
		}
		// Runs after success and after failure alike, and also records the company the data was
		// asked for.
		SharedPreferences stored = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		stored.edit()
				.putBoolean(KEY_IS_LICENSED, licensed[0])
				.putString(KEY_LICENSE_TYPE, licenseType[0])
				.putLong(KEY_VALID_UNTIL_EPOCH, validUntil[0])
				.putString(KEY_MESSAGE, message[0])
				.putInt(KEY_COMPANY_ID, preferences.getCompanyId())
				.apply();
	}

	/**
	 * Falls back to an empty name when the service is missing or its lookup throws.
	 */
	private static String getApplicationName() {
		try {
			IApplicationMetaProperties properties = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class);
			return properties == null ? "" : properties.getSmallApplicationName();
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * Null becomes the empty string. The value is URL-encoded as UTF-8, so "a b" becomes "a+b" and
	 * cannot break the query string.
	 */
	private static String encode(String value) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
