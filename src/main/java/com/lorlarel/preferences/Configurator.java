/*
 * Opens the preferences editing screen by starting that activity with a plain explicit intent from
 * the given context.
 */
package com.lorlarel.preferences;

import android.content.Context;
import android.content.Intent;

import com.lorlarel.base.preferences.EditPreferences;
import com.lorlarel.base.preferences.TeamEditionPreferences;

public class Configurator {

	public static void configurate(Context context, TeamEditionPreferences teamEditionPreferences)
	{
		Intent newIntent = new Intent(context, EditPreferences.class);
		context.startActivity(newIntent);
	}

}
