package com.dornevan.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers: epoch conversions, display texts and elapsed-time texts.
 */
public final class DateUtils {

	private static final long MINUTE_MS = 60L * 1000L;
	private static final long HOUR_MS = 60L * MINUTE_MS;
	private static final long DAY_MS = 24L * HOUR_MS;

	private DateUtils() {
	}

	/** The current UTC date and time as "yyyy-MM-dd HH:mm:ss". */
	public static String getDateOnUTC() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/** The current time in epoch milliseconds. */
	public static long getCurrentDateInEpoch() {
		return System.currentTimeMillis();
	}

	/**
	 * The date of an epoch in seconds.
	 *
	 * @param toLocalTime when true the device time zone's offset at that instant is added, so a
	 *                    formatter set to UTC shows the device's wall-clock time
	 */
	public static Date convertEpochToDate(long epochSeconds, boolean toLocalTime) {
		long millis = epochSeconds * 1000L;
		if (toLocalTime)
			millis += TimeZone.getDefault().getOffset(millis);
		return new Date(millis);
	}

	/** The date of an epoch in milliseconds. */
	public static Date convertEpochInMillisToDate(long epochMillis) {
		return new Date(epochMillis);
	}

	/** True when the calendar's date is today in the calendar's own time zone. */
	public static boolean isToday(Calendar calendar) {
		Calendar now = Calendar.getInstance(calendar.getTimeZone());
		return now.get(Calendar.ERA) == calendar.get(Calendar.ERA)
				&& now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
	}

	/** Formats epoch milliseconds with the pattern in the device's locale and time zone. */
	public static String getDateDescription(long epochMillis, String pattern) {
		return getDateDescription(epochMillis, pattern, false);
	}

	/**
	 * Formats epoch milliseconds with the pattern in the device's locale and time zone.
	 *
	 * @param capitalize upper-case the first letter of every word, e.g. "07/jun." becomes "07/Jun."
	 */
	public static String getDateDescription(long epochMillis, String pattern, boolean capitalize) {
		String text = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(epochMillis));
		return capitalize ? capitalizeWords(text) : text;
	}

	/** Same as {@link #dateDiffInMinutes(Context, Date, Date, int, int)} with no minimum. */
	public static String dateDiffInMinutes(Context context, Date from, Date to, int maxParts) {
		return dateDiffInMinutes(context, from, to, maxParts, 0);
	}

	/**
	 * The span from "from" to "to" in days, hours and minutes, largest unit first, e.g. "2d 3h" or
	 * "1h 5m". Counting from the largest non-zero unit, maxParts units are kept (0 or less: all) and
	 * the smaller ones dropped; zero units are not written, so 2d 0h 5m with maxParts 2 gives "2d".
	 * When "to" is before "from" every unit carries a minus sign ("-2d -3h"). A span under one
	 * minute, or under minMinutes minutes, gives "". The units are not translated.
	 */
	public static String dateDiffInMinutes(Context context, Date from, Date to, int maxParts, int minMinutes) {
		long diff = to.getTime() - from.getTime();
		String sign = diff < 0 ? "-" : "";
		long rest = Math.abs(diff);
		if (rest < MINUTE_MS || rest < minMinutes * MINUTE_MS)
			return "";

		long days = rest / DAY_MS;
		rest %= DAY_MS;
		long hours = rest / HOUR_MS;
		rest %= HOUR_MS;
		long minutes = rest / MINUTE_MS;

		long[] values = {days, hours, minutes};
		String[] units = {"d", "h", "m"};
		int first = 0;
		while (values[first] == 0)
			first++;
		int last = maxParts > 0 ? Math.min(units.length, first + maxParts) : units.length;

		StringBuilder sb = new StringBuilder();
		for (int i = first; i < last; i++) {
			if (values[i] == 0)
				continue;
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(sign).append(values[i]).append(units[i]);
		}
		return sb.toString();
	}

	private static String capitalizeWords(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		boolean wordStart = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetter(c)) {
				sb.append(wordStart ? Character.toUpperCase(c) : c);
				wordStart = false;
			} else {
				sb.append(c);
				wordStart = true;
			}
		}
		return sb.toString();
	}
}
