package com.dornevan.dal;

import android.os.Bundle;

import com.dornevan.preferences.ApplicationPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The account data ("AD") one Quatenus application hands to another in intent extras so the
 * other can sign in as the same user: login, password, user id and server, plus extra
 * parameters of the call (string values).
 */
public class QuatenusADData {

	public static final String EXTRA_USER_LOGIN = "com.dornevan.QUATENUS_AD_USER_LOGIN";
	public static final String EXTRA_USER_PASSWORD = "com.dornevan.QUATENUS_AD_USER_PASSWORD";
	public static final String EXTRA_USER_ID = "com.dornevan.QUATENUS_AD_USER_ID";
	public static final String EXTRA_SERVER = "com.dornevan.QUATENUS_AD_SERVER";

	private final String userLogin;
	private final String userPassword;
	private final int userId;
	private final String server;
	private final Map<String, String> params;

	/**
	 * The data found in the extras; missing values read as "" (and user id -1).
	 */
	public QuatenusADData(Bundle bundle) {
		Bundle extras = bundle == null ? new Bundle() : bundle;
		userLogin = nonNull(extras.getString(EXTRA_USER_LOGIN));
		userPassword = nonNull(extras.getString(EXTRA_USER_PASSWORD));
		userId = extras.getInt(EXTRA_USER_ID, -1);
		server = nonNull(extras.getString(EXTRA_SERVER));
		params = new HashMap<>();
	}

	/**
	 * The account stored in the preferences.
	 */
	public QuatenusADData(ApplicationPreferences preferences) {
		this(preferences, null);
	}

	/**
	 * The account stored in the preferences, with extra parameters for the called application.
	 */
	public QuatenusADData(ApplicationPreferences preferences, Map<String, String> params) {
		userLogin = nonNull(preferences.getUserName());
		userPassword = nonNull(preferences.getPassword());
		userId = preferences.getUserId();
		server = nonNull(preferences.getUrl());
		this.params = params == null ? new HashMap<>() : new HashMap<>(params);
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * True when login, password and server are given and the user id is above 0.
	 */
	public boolean isValid() {
		return !userLogin.isEmpty() && !userPassword.isEmpty() && !server.isEmpty() && userId > 0;
	}

	/**
	 * Writes the account and the extra parameters into extras, in the form
	 * {@link #QuatenusADData(Bundle)} reads.
	 */
	public void toEncodedBundle(Bundle extras) {
		extras.putString(EXTRA_USER_LOGIN, userLogin);
		extras.putString(EXTRA_USER_PASSWORD, userPassword);
		extras.putInt(EXTRA_USER_ID, userId);
		extras.putString(EXTRA_SERVER, server);
		for (Map.Entry<String, String> param : params.entrySet()) {
			extras.putString(param.getKey(), param.getValue());
		}
	}

	public String getUserLogin() {
		return userLogin;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public int getUserId() {
		return userId;
	}

	public String getServer() {
		return server;
	}
}
