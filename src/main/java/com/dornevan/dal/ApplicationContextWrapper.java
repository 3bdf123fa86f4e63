package com.dornevan.dal;

import android.content.Context;

/**
 * Process-wide holder of the application context, set once when the application starts, for code
 * that has no context of its own (static resource lookups and the like).
 */
public final class ApplicationContextWrapper {

	private static volatile Context appContext;

	private ApplicationContextWrapper() {
	}

	/** Keeps the application context of the given context (never an activity). */
	public static void setAppContext(Context context) {
		Context app = context == null ? null : context.getApplicationContext();
		appContext = app != null ? app : context;
	}

	/** The application context, or null before {@link #setAppContext(Context)} was called. */
	public static Context getAppContext() {
		return appContext;
	}
}
