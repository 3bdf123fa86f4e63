package com.dornevan.system;

import java.util.Locale;

/**
 * Facts about the running system that are sent along with server requests.
 */
public final class QuatenusSystem {

	private QuatenusSystem() {
	}

	/**
	 * The culture name of the device's language, as the server expects it ("pt-PT", "en-US"; only
	 * the language, e.g. "pt", when the locale has no country).
	 */
	public static String getCultureInfo() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if (language == null || language.length() == 0)
			language = "en";
		String country = locale.getCountry();
		return country == null || country.length() == 0 ? language : language + "-" + country;
	}
}
