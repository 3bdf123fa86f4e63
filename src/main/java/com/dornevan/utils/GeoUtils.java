package com.dornevan.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Device position and geocoding helpers.
 */
public final class GeoUtils {

	/** Two fixes closer in time than this are compared by accuracy instead of age. */
	private static final long SAME_TIME_WINDOW_MS = 2L * 60L * 1000L;

	private GeoUtils() {
	}

	/** The device's best last known position from its enabled providers, or null. */
	public static Location getMyLocation(Context context) {
		return getMyLocation(context, true);
	}

	/** See {@link #getMyLocation(LocationManager, boolean)}; null when there is no location service. */
	public static Location getMyLocation(Context context, boolean enabledProvidersOnly) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager == null ? null : getMyLocation(manager, enabledProvidersOnly);
	}

	/**
	 * The best last known position of the device: the newest fix of the providers, or of two fixes
	 * taken within two minutes of each other the more accurate one. No fix is requested; null when
	 * no provider has one or location permission is missing.
	 *
	 * @param enabledProvidersOnly ask only the providers the user has enabled
	 */
	public static Location getMyLocation(LocationManager manager, boolean enabledProvidersOnly) {
		List<String> providers = manager.getProviders(enabledProvidersOnly);
		if (providers == null)
			return null;
		Location best = null;
		for (String provider : providers) {
			Location location;
			try {
				location = manager.getLastKnownLocation(provider);
			} catch (SecurityException | IllegalArgumentException e) {
				continue;
			}
			if (location != null && isBetter(location, best))
				best = location;
		}
		return best;
	}

	/**
	 * Reverse geocodes a position with the platform geocoder in the device language.
	 *
	 * @return the first address found, or null when there is none, no geocoder or no network
	 */
	public static Address searchLocationByPosition(Context context, double latitude, double longitude) {
		if (!Geocoder.isPresent())
			return null;
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Geocodes a place name or address with the platform geocoder in the device language.
	 *
	 * @return the first address found, or null when there is none, no geocoder or no network
	 */
	public static Address searchLocationByName(Context context, String name) {
		if (name == null || name.trim().length() == 0 || !Geocoder.isPresent())
			return null;
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(name, 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean isBetter(Location candidate, Location current) {
		if (current == null)
			return true;
		long age = candidate.getTime() - current.getTime();
		if (age > SAME_TIME_WINDOW_MS)
			return true;
		if (age < -SAME_TIME_WINDOW_MS)
			return false;
		if (candidate.hasAccuracy() && current.hasAccuracy())
			return candidate.getAccuracy() < current.getAccuracy();
		if (candidate.hasAccuracy() != current.hasAccuracy())
			return candidate.hasAccuracy();
		return age > 0;
	}
}
