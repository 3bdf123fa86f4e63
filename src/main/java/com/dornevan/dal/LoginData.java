package com.dornevan.dal;

import android.content.Intent;

import com.dornevan.preferences.ApplicationPreferences;

/**
 * What a login needs: the user's credentials, the server typed in, the preferences that receive
 * the session, and the screen to open after a successful login (null for none).
 */
public class LoginData {

	private final String userName;
	private final String password;
	private final String server;
	private final ApplicationPreferences preferences;
	private final Intent nextIntent;

	public LoginData(String userName, String password, String server, ApplicationPreferences preferences, Intent nextIntent) {
		this.userName = userName == null ? "" : userName;
		this.password = password == null ? "" : password;
		this.server = server == null ? "" : server;
		this.preferences = preferences;
		this.nextIntent = nextIntent;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getServer() {
		return server;
	}

	public ApplicationPreferences getPreferences() {
		return preferences;
	}

	public Intent getNextIntent() {
		return nextIntent;
	}
}
