package com.dornevan.system;

import android.content.Context;
import android.telephony.TelephonyManager;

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
}
