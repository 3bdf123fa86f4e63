package com.dornevan.utils;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Network helpers.
 */
public final class NetworkUtils {

	/** Time allowed to open a connection. */
	private static final long CONNECT_TIMEOUT_SECONDS = 30;
	/** Time allowed between bytes read or written; synchronisation answers can be large. */
	private static final long READ_WRITE_TIMEOUT_SECONDS = 120;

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
}
