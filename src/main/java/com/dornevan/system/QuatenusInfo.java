package com.dornevan.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

/**
 * Access to device information services.
 */
public final class QuatenusInfo {

	private QuatenusInfo() {
	}

	/** The device's telephony service, or null on devices without one. */
	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Shows an information dialog over the view's screen: the top lines, then the name and
	 * version of each installed package, then the bottom lines ("key: value" each).
	 */
	public static void showPackagesInfo(View view, String[] packages, Map<String, String> topInfo, Map<String, String> bottomInfo) {
		Context context = view.getContext();
		StringBuilder message = new StringBuilder();
		appendInfo(message, topInfo);

		PackageManager packageManager = context.getPackageManager();
		if (packages != null) {
			for (String packageName : packages) {
				try {
					PackageInfo info = packageManager.getPackageInfo(packageName, 0);
					CharSequence label = info.applicationInfo != null ? packageManager.getApplicationLabel(info.applicationInfo) : packageName;
					message.append(label).append(' ').append(info.versionName).append('\n');
				} catch (PackageManager.NameNotFoundException e) {
					// Not installed: left out.
				}
			}
		}

		appendInfo(message, bottomInfo);

		new AlertDialog.Builder(context)
				.setMessage(message.toString().trim())
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Shows an information dialog over the activity with the name and version of the activity's
	 * own application.
	 */
	public static void showPackageInfo(android.app.Activity activity) {
		showPackagesInfo(activity.findViewById(android.R.id.content), new String[]{activity.getPackageName()}, null, null);
	}

	private static void appendInfo(StringBuilder message, Map<String, String> info) {
		if (info == null) {
			return;
		}
		for (Map.Entry<String, String> entry : info.entrySet()) {
			message.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
		}
	}
}
