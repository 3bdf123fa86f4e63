package com.dornevan.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Intent helpers.
 */
public final class IntentUtils {

	private static final String TAG = "IntentUtils";

	private IntentUtils() {
	}

	/**
	 * Broadcasts an implicit intent so that receivers declared in manifests still get it on
	 * Android 8+, where implicit broadcasts no longer reach them: an explicit copy is sent to each
	 * manifest receiver that matches. When no manifest receiver matches, the intent is sent as it
	 * is (it then reaches receivers registered at run time).
	 */
	public static void sendImplicitBroadcast(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
		if (receivers == null || receivers.isEmpty()) {
			context.sendBroadcast(intent);
			return;
		}
		for (ResolveInfo receiver : receivers) {
			Intent explicit = new Intent(intent);
			explicit.setComponent(new ComponentName(receiver.activityInfo.applicationInfo.packageName,
					receiver.activityInfo.name));
			context.sendBroadcast(explicit);
		}
	}

	/** Opens Street View (Google Maps) at the position, if the device has an app for it. */
	public static void openStreetView(Activity activity, double latitude, double longitude) {
		Uri uri = Uri.parse(String.format(Locale.US, "google.streetview:cbll=%f,%f", latitude, longitude));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No app for Street View", e);
		}
	}
}
