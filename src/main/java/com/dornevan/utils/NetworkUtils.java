package com.dornevan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.util.Pair;

import com.dornevan.R;
import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.web.loaders.QuatenusHeartbeatLoader;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Network helpers.
 */
public final class NetworkUtils {

	/** Time allowed to open a connection. */
	private static final long CONNECT_TIMEOUT_SECONDS = 30;
	/** Time allowed between bytes read or written; synchronisation answers can be large. */
	private static final long READ_WRITE_TIMEOUT_SECONDS = 120;

	/** Time allowed to a ping that gives no timeout of its own. */
	private static final long PING_TIMEOUT_MILLIS = 10000;

	/** Text of the heartbeat reply of a Quatenus server. */
	private static final String HEARTBEAT_OK = ">OK<";

	private static volatile OkHttpClient sharedClient;

	private NetworkUtils() {
	}

	/**
	 * The HTTP client for requests to the given URL. All URLs share one client, and so one
	 * connection pool and dispatcher; redirects are followed.
	 *
	 * @param context any context (not kept)
	 * @param url     the URL the client is wanted for
	 */
	public static OkHttpClient getOKHttpClient(Context context, String url) {
		OkHttpClient client = sharedClient;
		if (client == null) {
			synchronized (NetworkUtils.class) {
				client = sharedClient;
				if (client == null) {
					client = new OkHttpClient.Builder()
							.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
							.readTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
							.writeTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
							.retryOnConnectionFailure(true)
							.build();
					sharedClient = client;
				}
			}
		}
		return client;
	}

	// ------------------------------------------------------------------ connectivity

	private static NetworkInfo getActiveNetworkInfo(Context context, String serviceName) {
		if (context == null) {
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(serviceName);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** True when the device has a connected network. */
	public static boolean isOnline(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context, Context.CONNECTIVITY_SERVICE);
		return info != null && info.isConnected();
	}

	/** True when the network in use is a connected mobile (cellular) network. */
	public static boolean isConnectedMobile(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context, Context.CONNECTIVITY_SERVICE);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** True when the application's device has a connected network. */
	public static boolean hasInternet() {
		return isOnline(ApplicationContextWrapper.getAppContext());
	}

	/**
	 * True when the network in use suits long downloads: connected and neither cellular nor
	 * metered (Wi-Fi or Ethernet).
	 *
	 * @param serviceName the connectivity service name, Context.CONNECTIVITY_SERVICE
	 */
	public static boolean readyForLongDownloads(Context context, String serviceName) {
		NetworkInfo info = getActiveNetworkInfo(context, serviceName);
		if (info == null || !info.isConnected()) {
			return false;
		}
		int type = info.getType();
		if (type != ConnectivityManager.TYPE_WIFI && type != ConnectivityManager.TYPE_ETHERNET) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(serviceName);
		return !manager.isActiveNetworkMetered();
	}

	// ------------------------------------------------------------------ server checks

	/**
	 * Asks the server at url for its heartbeat. The first value tells whether url is a Quatenus
	 * server (the heartbeat answered HTTP 200 with a body containing "&gt;OK&lt;"); the second is
	 * empty then, or otherwise the message to show to the user.
	 */
	public static Pair<Boolean, String> isQuatenusServer(Context context, String url) {
		if (url == null || url.trim().isEmpty()) {
			return new Pair<>(Boolean.FALSE, context.getString(R.string.network_utils_no_server));
		}
		String server = url.trim();
		String heartbeatUrl;
		try {
			heartbeatUrl = new QuatenusHeartbeatLoader(server).getServerUrl();
			Request request = new Request.Builder().url(heartbeatUrl)
					.cacheControl(CacheControl.FORCE_NETWORK).build();
			try (Response response = getOKHttpClient(context, heartbeatUrl).newCall(request).execute()) {
				ResponseBody body = response.body();
				String text = body != null ? body.string() : null;
				if (response.isSuccessful() && text != null && text.contains(HEARTBEAT_OK)) {
					return new Pair<>(Boolean.TRUE, "");
				}
				return new Pair<>(Boolean.FALSE,
						"\"" + server + "\" " + context.getString(R.string.network_utils_not_quatenus_server));
			}
		} catch (UnknownHostException e) {
			return new Pair<>(Boolean.FALSE,
					"\"" + server + "\" " + context.getString(R.string.network_utils_unknown_host));
		} catch (SocketTimeoutException e) {
			return new Pair<>(Boolean.FALSE,
					"\"" + server + "\" " + context.getString(R.string.network_utils_timeout));
		} catch (IOException | IllegalArgumentException e) {
			// IllegalArgumentException: the text is not a valid http(s) URL.
			return new Pair<>(Boolean.FALSE,
					"\"" + server + "\" " + context.getString(R.string.network_utils_unreachable));
		}
	}

	/**
	 * Time in milliseconds the server at url takes to answer its heartbeat, or -1 when it cannot
	 * be reached or does not answer HTTP 200.
	 */
	public static long pingElapesedTime(Context context, String url) {
		long nanos = pingNanos(context, url, PING_TIMEOUT_MILLIS);
		return nanos < 0 ? -1 : TimeUnit.NANOSECONDS.toMillis(nanos);
	}

	/** Same as pingElapesedTime, without a context: milliseconds, or -1. */
	public static long ping(String url) {
		long nanos = pingNanos(null, url, PING_TIMEOUT_MILLIS);
		return nanos < 0 ? -1 : TimeUnit.NANOSECONDS.toMillis(nanos);
	}

	/**
	 * Time in NANOSECONDS the server at url takes to answer its heartbeat within timeoutMillis,
	 * or -1 when it cannot be reached in time or does not answer HTTP 200.
	 */
	public static long pingWithTimeout(String url, int timeoutMillis) {
		return pingNanos(null, url, timeoutMillis);
	}

	private static long pingNanos(Context context, String url, long timeoutMillis) {
		if (url == null || url.trim().isEmpty()) {
			return -1;
		}
		try {
			String heartbeatUrl = new QuatenusHeartbeatLoader(url.trim()).getServerUrl();
			OkHttpClient client = getOKHttpClient(context, heartbeatUrl).newBuilder()
					.callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
					.build();
			Request request = new Request.Builder().url(heartbeatUrl)
					.cacheControl(CacheControl.FORCE_NETWORK).build();
			long start = System.nanoTime();
			try (Response response = client.newCall(request).execute()) {
				ResponseBody body = response.body();
				if (body != null) {
					body.string();
				}
				long elapsed = System.nanoTime() - start;
				return response.isSuccessful() ? elapsed : -1;
			}
		} catch (IOException | IllegalArgumentException e) {
			return -1;
		}
	}
}
