/*
 * A read-only content provider that lets other components read preference values through a URI.
 * query looks up the URI's last path segment in the shared TeamEditionPreferences instance and
 * returns it as a single-row cursor with one "Values" column. insert, update, delete and getType
 * change nothing and return null or 0. onCreate stores the provider context in a static field and
 * registers a listener on the default shared preferences that reloads the instance on each change
 * while loadPreferencesOnChange is true. reloadPreferences performs the same reload on demand.
 */
package com.lorlarel.base.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Implements a simple content provider to allow applications and services to
 * retrieve the user preferences for Quatenus.
 *
 */
public class ContentProviderPreferences extends ContentProvider
{
	private static TeamEditionPreferences myPrefs = null;

	private static boolean loaded = false;
	/**
	 * Read by the change listener; when it is false, preference edits no longer trigger a reload.
	 */
	private static boolean loadPreferencesOnChange = true;
	
	public static void setLoadPreferencesOnChange( boolean loadPreferencesOnChange )
	{
		ContentProviderPreferences.loadPreferencesOnChange = loadPreferencesOnChange;
	}

	/**
	 * Set in onCreate and used by the static reload paths, so those paths need the provider to
	 * have been created first.
	 */
	private static Context ctx;

	public ContentProviderPreferences()
	{
	}
	
	@Override
	public boolean onCreate()
	{
		ctx = this.getContext();
		// SharedPreferences holds change listeners weakly, so the listener is kept in an instance
		// field to stay registered.
		PreferenceManager.getDefaultSharedPreferences( ctx ).registerOnSharedPreferenceChangeListener( prefListener );
		return true;
	}

	@Override
	public Cursor query( Uri uri, String[] what, String colNames, String[] colValues, String orderBy )
	{
		if (!loaded)
		{
			myPrefs = TeamEditionPreferences.getInstance(this.getContext());
		}
		Object value = myPrefs.getValueForUri(uri.getLastPathSegment());

		// Exactly one row with one column is returned, whatever the URI; the value may be null.
		Object[] response = new Object[1];
		response[0] = value;
		MatrixCursor cursor = new MatrixCursor(new String[] { "Values" });
		cursor.addRow(response);
		return cursor;
	}

	@Override
	public Uri insert( Uri blank1, ContentValues blank2 )
	{
		return null;
	}

	@Override
	public int delete( Uri blank1, String blank2, String[] blank3 )
	{
		return 0;
	}

	@Override
	public int update( Uri blank1, ContentValues blank2, String blank3, String[] blank4 )
	{
		return 0;
	}

	@Override
	public String getType( Uri blank1 )
	{
		return null;
	}

	/**
	 * This listener reloads the user preferences upon changes. It implements
	 * the OnSharedPreferenceChangeListener interface.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged( SharedPreferences prefs, String key )
		{
			if ( loadPreferencesOnChange )
			{
				if ( myPrefs == null )
				{
					myPrefs = TeamEditionPreferences.getInstance( ctx );
				}

				myPrefs.load( ctx );
			}
		}
	};

	/**
	 * Utility function which allow the client to indicate that an attempt should
	 * be made to reload application preferences.
	 */
	public static void reloadPreferences()
	{
		// Relies on ctx from onCreate; the instance is created lazily, then reloaded.
		if ( myPrefs == null )
		{
			myPrefs = TeamEditionPreferences.getInstance( ctx );
		}

		myPrefs.load( ctx );
	}

}
