package com.dornevan.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Debug logging and crash reporting helpers. Reports go to Firebase Crashlytics; when Firebase is
 * not set up in the process (tests, builds without it) the report is only logged.
 */
public final class LogUtils {

	private static final String TAG = "LogUtils";

	private LogUtils() {
	}

	public static void d(String tag, String message) {
		Log.d(tag == null ? TAG : tag, message == null ? "null" : message);
	}

	/** Logs the exception and its stack trace; nothing is sent. */
	public static void printException(Throwable e) {
		printException(e, false);
	}

	/**
	 * Logs the exception and its stack trace.
	 *
	 * @param sendToServer also records it as a non-fatal report
	 */
	public static void printException(Throwable e, boolean sendToServer) {
		Log.e(TAG, String.valueOf(e), e);
		if (sendToServer && e != null)
			record(e);
	}

	/** Logs the exception and records it as a non-fatal report. */
	public static void printAndSendExceptionToServer(Throwable e) {
		printException(e, true);
	}

	/**
	 * Reports a handled problem: the message is added to the report log and the exception is
	 * recorded as non-fatal.
	 */
	public static void sendInformation(String tag, String message, Throwable e) {
		String text = (tag == null ? TAG : tag) + ": " + message;
		Log.w(tag == null ? TAG : tag, message, e);
		try {
			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			crashlytics.log(text);
			if (e != null)
				crashlytics.recordException(e);
		} catch (RuntimeException notAvailable) {
			Log.d(TAG, "crash reporting not available: " + notAvailable);
		}
	}

	private static void record(Throwable e) {
		try {
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (RuntimeException notAvailable) {
			// FirebaseApp not initialised in this process
			Log.d(TAG, "crash reporting not available: " + notAvailable);
		}
	}
}
