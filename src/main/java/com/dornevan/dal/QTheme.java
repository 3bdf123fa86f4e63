package com.dornevan.dal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A company's theme, as the server sends it in JSON (a company's Theme, GetCompanyTheme):
 * colorPrimary, colorPrimaryDark and colorAccent as "#RRGGBB" (or "#AARRGGBB"), and optionally
 * enabled (default true) and companyAsSplash (default false). The theme of each company is kept
 * on the device, by company id, with {@link #save(Context)} and {@link #load(Context)}.
 * <p>
 * A theme with nothing loaded is disabled and does not show the company on the splash.
 */
public class QTheme implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String PREFERENCES = "quatenus_company_themes";
	private static final String KEY_PREFIX = "theme_";

	private static final String JSON_COLOR_PRIMARY = "colorPrimary";
	private static final String JSON_COLOR_PRIMARY_DARK = "colorPrimaryDark";
	private static final String JSON_COLOR_ACCENT = "colorAccent";
	private static final String JSON_ENABLED = "enabled";
	private static final String JSON_COMPANY_AS_SPLASH = "companyAsSplash";

	private int companyId;
	private Boolean enabled = false;
	private Boolean companyAsSplash = false;
	private Integer colorPrimary;
	private Integer colorPrimaryDark;
	private Integer colorAccent;

	public QTheme(int companyId) {
		this.companyId = companyId;
	}

	/**
	 * Whether this Android version can show company themes.
	 */
	public static boolean isValidAndroid() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * The theme in the JSON text, with company id 0; null when the text is empty or not a JSON
	 * object. A colour that cannot be read is left out.
	 */
	public static QTheme fromJsonString(String json) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			QTheme theme = new QTheme(0);
			theme.readJson(new JSONObject(json));
			return theme;
		} catch (JSONException e) {
			return null;
		}
	}

	private void readJson(JSONObject json) {
		colorPrimary = readColor(json, JSON_COLOR_PRIMARY);
		colorPrimaryDark = readColor(json, JSON_COLOR_PRIMARY_DARK);
		colorAccent = readColor(json, JSON_COLOR_ACCENT);
		enabled = json.optBoolean(JSON_ENABLED, true);
		companyAsSplash = json.optBoolean(JSON_COMPANY_AS_SPLASH, false);
	}

	private static Integer readColor(JSONObject json, String name) {
		String value = json.optString(name, "").trim();
		if (value.isEmpty()) {
			return null;
		}
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The theme as JSON text, in the server's form. */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			if (colorPrimary != null)
				json.put(JSON_COLOR_PRIMARY, toHex(colorPrimary));
			if (colorPrimaryDark != null)
				json.put(JSON_COLOR_PRIMARY_DARK, toHex(colorPrimaryDark));
			if (colorAccent != null)
				json.put(JSON_COLOR_ACCENT, toHex(colorAccent));
			json.put(JSON_ENABLED, enabled != null && enabled);
			json.put(JSON_COMPANY_AS_SPLASH, companyAsSplash != null && companyAsSplash);
		} catch (JSONException e) {
			// put with a non-null name and a String/boolean value does not throw
		}
		return json.toString();
	}

	private static String toHex(int color) {
		return String.format("#%08X", color);
	}

	/**
	 * Reads the theme stored for this theme's company; when none is stored the theme stays as it
	 * is.
	 */
	public void load(Context context) {
		String json = getPreferences(context).getString(KEY_PREFIX + companyId, null);
		if (json == null) {
			return;
		}
		try {
			readJson(new JSONObject(json));
		} catch (JSONException e) {
			// a stored theme that cannot be read counts as none
		}
	}

	/**
	 * Stores this theme for its company, replacing the one stored before.
	 */
	public void save(Context context) {
		getPreferences(context).edit().putString(KEY_PREFIX + companyId, toJsonString()).apply();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public Boolean isEnabled() {
		return enabled;
	}

	/** Whether the company's logo is the splash screen; null when no theme was loaded. */
	public Boolean isCompanyAsSplash() {
		return companyAsSplash;
	}

	public Integer getColorPrimary() {
		return colorPrimary;
	}

	public boolean hasColorPrimary() {
		return colorPrimary != null;
	}

	public Integer getColorPrimaryDark() {
		return colorPrimaryDark;
	}

	public Integer getColorAccent() {
		return colorAccent;
	}

	public boolean hasColorAccent() {
		return colorAccent != null;
	}
}
