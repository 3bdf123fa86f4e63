package com.lorlarel.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dornevan.preferences.PreferenceConstants;
import com.dornevan.preferences.provider.ApplicationPreferencesProvider;

/**
 * Exposes four separate SharedPreferences files as content URIs.
 */
public class MyTeamApplicationPreferencesProvider extends ApplicationPreferencesProvider {
	
	@Override
	protected void setupUriMatcher(UriMatcher uriMatcher) {
		// Codes 30-60 are the keys of the switches below. Change them in both places together.
		String authority = PreferenceConstants.URI.getPreferencesAuthority(getContext());

		uriMatcher.addURI(authority, "manageablecompanies", 30);
		uriMatcher.addURI(authority, "geo_areas", 40);
		uriMatcher.addURI(authority, "geo_objects", 50);
		uriMatcher.addURI(authority, "userstates", 60);

	}

	@Override
	protected int insertPrererences(Uri uri, int code, ContentValues values) {
		// Stays 0 when no context is available.
		int rowsAdded = 0;
		Context context = getContext();
		SharedPreferences sharedPreference = null;
		if(context!=null){
			switch(code){
			case 30:
				// Mode 0 is MODE_PRIVATE. Each code maps to its own file name, and the same name
				// is used by read and delete.
				sharedPreference = context.getSharedPreferences("com.lorlarel_maneageablecompanies", 0);
				rowsAdded = super.genericInsert(values, sharedPreference.edit());
				break;
			case 40:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ga", 0);
				rowsAdded = super.genericInsert(values, sharedPreference.edit());
				break;
			case 50:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ge", 0);
				rowsAdded = super.genericInsert(values, sharedPreference.edit());
				break;
			case 60:
				sharedPreference = context.getSharedPreferences("com.lorlarel_preferences_us", 0);
				rowsAdded = super.genericInsert(values, sharedPreference.edit());
				break;
			default:
				// URIs not registered in setupUriMatcher are rejected rather than ignored.
				throw new IllegalArgumentException("Unknown uri: " + uri);
			}    		
		}
		return rowsAdded;
	}

	@Override
	protected Cursor readPrererences(Uri uri, int code, String[] projection) {
		// Null is returned when there is no context.
		MatrixCursor aCursor = null;
		Context context = getContext();
		SharedPreferences sharedPreference = null;
		if(context!=null){
			switch(code){
			case 30:
				sharedPreference = context.getSharedPreferences("com.lorlarel_maneageablecompanies", 0);
				aCursor = super.genericRead(projection, sharedPreference);
				break;
			case 40:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ga", 0);
				aCursor = super.genericRead(projection, sharedPreference);
				break;
			case 50:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ge", 0);
				aCursor = super.genericRead(projection, sharedPreference);
				break;
			case 60:
				sharedPreference = context.getSharedPreferences("com.lorlarel_preferences_us", 0);
				aCursor = super.genericRead(projection, sharedPreference);
				break;
			default:
				throw new IllegalArgumentException("Unknown uri: " + uri);
			}    		
		}
		return aCursor;
	}

	@Override
	protected int deletePrererences(Uri uri, int code) {
		Context context = getContext();
		SharedPreferences sharedPreference = null;
		if(context!=null){
			switch(code){
			case 30:
				sharedPreference = context.getSharedPreferences("com.lorlarel_maneageablecompanies", 0);
				// Clears the whole file synchronously via commit. The method returns 1 however
				// many keys were removed, and 0 without a context.
				sharedPreference.edit().clear().commit();
				break;
			case 40:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ga", 0);
				sharedPreference.edit().clear().commit();
				break;
			case 50:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ge", 0);
				sharedPreference.edit().clear().commit();
				break;
			case 60:
				sharedPreference = context.getSharedPreferences("com.lorlarel_preferences_us", 0);
				sharedPreference.edit().clear().commit();
				break;
			default:
				throw new IllegalArgumentException("Unknown uri: " + uri);
			}    		
		}else{
			return 0;
		}
		return 1;
	}

}
