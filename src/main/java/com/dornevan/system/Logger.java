package com.dornevan.system;

import android.util.Log;

/**
 * Static logging facade over android.util.Log. Levels are the android.util.Log priorities
 * (Log.INFO = 4, Log.WARN = 5, ...); a level below Log.VERBOSE, as used by older callers for
 * errors the user is told about, is logged as Log.ERROR, and one above Log.ASSERT as Log.ASSERT.
 */
public final class Logger {

	/** Tag used when the caller gives none. */
	private static final String DEFAULT_TAG = "Quatenus";

	private Logger() {
	}

	/** Logs an exception with its stack trace. */
	public static void Log(Throwable ex, int level) {
		write(DEFAULT_TAG, ex == null ? "null exception" : ex.toString(), ex, level);
	}

	/** Logs a message under the default tag. */
	public static void Log(String message, int level) {
		write(DEFAULT_TAG, message, null, level);
	}

	/** Logs a debug message under the given tag. */
	public static void Log(String tag, String message) {
		write(tag, message, null, Log.DEBUG);
	}

	/**
	 * Logs a message with where it happened and, when not null, the exception's stack trace.
	 *
	 * @param tag     log tag
	 * @param where   the operation (e.g. "PendingSynchronizationDB::update")
	 * @param message what happened
	 * @param ex      the cause, may be null
	 * @param level   log priority
	 */
	public static void Log(String tag, String where, String message, Throwable ex, int level) {
		StringBuilder sb = new StringBuilder();
		if (where != null && where.length() > 0)
			sb.append(where).append(": ");
		sb.append(message);
		write(tag, sb.toString(), ex, level);
	}

	/** Writes a message to the log under the given tag. */
	public static void LogWrite(String tag, String message, int level) {
		write(tag, message, null, level);
	}

	private static void write(String tag, String message, Throwable ex, int level) {
		String text = message == null ? "null" : message;
		if (ex != null)
			text = text + '\n' + Log.getStackTraceString(ex);
		Log.println(priority(level), tag == null || tag.length() == 0 ? DEFAULT_TAG : tag, text);
	}

	private static int priority(int level) {
		if (level < Log.VERBOSE)
			return Log.ERROR;
		if (level > Log.ASSERT)
			return Log.ASSERT;
		return level;
	}
}
