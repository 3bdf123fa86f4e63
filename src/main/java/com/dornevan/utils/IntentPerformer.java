package com.dornevan.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the device's SMS, phone and mail apps for a recipient. The user completes the action
 * there; nothing is sent or dialled without them.
 */
public class IntentPerformer {

	private static final String TAG = "IntentPerformer";

	/** Opens the SMS app addressed to the number(s); several numbers are separated by ";" or ",". */
	public void performSMS(Activity activity, String phoneNumbers) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(clean(phoneNumbers), "+;,")));
		start(activity, intent);
	}

	/** Opens the dialler with the number filled in. */
	public void performCall(Activity activity, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(clean(phoneNumber), "+")));
		start(activity, intent);
	}

	/**
	 * Opens a mail app with the recipients and subject filled in.
	 *
	 * @param addresses one address or several separated by ';' or ','
	 * @param subject   may be null
	 */
	public void performEmail(Activity activity, String addresses, String subject) {
		List<String> to = new ArrayList<>();
		if (addresses != null) {
			for (String address : addresses.split("[;,]")) {
				if (address.trim().length() > 0)
					to.add(address.trim());
			}
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[0]));
		if (subject != null)
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		start(activity, intent);
	}

	private static String clean(String value) {
		return value == null ? "" : value.trim();
	}

	private static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No app to handle " + intent, e);
		}
	}
}
