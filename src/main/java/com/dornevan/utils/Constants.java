package com.dornevan.utils;

import android.os.Build;

import java.util.TimeZone;

/**
 * Shared constants and conversions.
 */
public final class Constants {

	private Constants() {
	}

	/** Distance unit of the devices-in-range service: kilometres. */
	public static final String RANGE_UNITS_KM = "KILOMETERS";

	/**
	 * Time zones as the server names them. The server (and the user's preferences) use Windows
	 * time zone ids such as "GMT Standard Time"; Android uses IANA ids such as "Europe/London".
	 * The mapping is the CLDR one shipped with Android's ICU (API 24+); on older devices, or for
	 * an id without a mapping, the device's own zone is used.
	 */
	public static final class QTimeZone {

		private static final String UTC_WINDOWS_ID = "UTC";

		private QTimeZone() {
		}

		/**
		 * The IANA id of a Windows time zone id. An id that already is a known IANA id is returned as
		 * it is; null, unknown ids and devices without ICU give the device zone's id.
		 */
		public static String getIanaFromWindows(String windowsId) {
			if (windowsId == null || windowsId.trim().length() == 0)
				return TimeZone.getDefault().getID();
			String id = windowsId.trim();
			for (String iana : TimeZone.getAvailableIDs()) {
				if (iana.equals(id))
					return iana;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String iana = android.icu.util.TimeZone.getIDForWindowsID(id, null);
				if (iana != null)
					return iana;
			}
			return TimeZone.getDefault().getID();
		}

		/**
		 * The Windows id of a time zone, e.g. "GMT Standard Time" for Europe/Lisbon; "UTC" when the
		 * zone has no Windows equivalent or the device has no ICU.
		 */
		public static String getWindowsTimeZone(TimeZone timeZone) {
			if (timeZone != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String windowsId = android.icu.util.TimeZone.getWindowsID(timeZone.getID());
				if (windowsId != null)
					return windowsId;
			}
			return UTC_WINDOWS_ID;
		}

		/**
		 * The current wall-clock time of the given Windows time zone expressed as epoch
		 * milliseconds: now plus that zone's current UTC offset. The server keeps such "local
		 * epochs" for status change dates.
		 */
		public static long getCurrentEpochFromWindowsTimezoneOffset(String windowsId) {
			TimeZone zone = TimeZone.getTimeZone(getIanaFromWindows(windowsId));
			long now = System.currentTimeMillis();
			return now + zone.getOffset(now);
		}
	}
}
