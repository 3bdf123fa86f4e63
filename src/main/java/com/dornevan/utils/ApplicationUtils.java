package com.dornevan.utils;

import com.dornevan.dal.QTheme;
import com.jaredrummler.cyanea.Cyanea;

/**
 * Application-wide appearance: applying a company's theme colours to the app (Cyanea).
 */
public final class ApplicationUtils {

	private ApplicationUtils() {
	}

	/**
	 * Makes the theme's primary and accent colours the app's colours; a colour the theme lacks
	 * keeps its current value. Screens show them once they are recreated.
	 */
	public static void applyCompanyTheme(QTheme theme) {
		if (theme == null) {
			return;
		}
		Cyanea.Editor editor = Cyanea.getInstance().edit();
		if (theme.hasColorPrimary()) {
			editor.primary(theme.getColorPrimary());
		}
		if (theme.hasColorAccent()) {
			editor.accent(theme.getColorAccent());
		}
		editor.apply();
	}

	/**
	 * Returns the app to its own colours.
	 */
	public static void resetCompanyTheme() {
		Cyanea.getInstance().reset();
	}
}
