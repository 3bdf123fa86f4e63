/*
 * Content provider that keeps four kinds of preference data, each in its own private
 * SharedPreferences file chosen by the URI's matched code. Insert and read open that file and hand
 * it to the base class's genericInsert and genericRead, while delete wipes the whole file.
 * setupUriMatcher registers the four paths under the authority the base class resolves for this
 * context. With no context each operation returns 0 or null; otherwise any unregistered code
 * throws IllegalArgumentException.
 */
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
import com.lorlarel.base.preferences.ProviderConstants;

public class MyTeamApplicationPreferencesProvider extends ApplicationPreferencesProvider {
	
	@Override
	protected void setupUriMatcher(UriMatcher uriMatcher) {
		// The codes are the keys of the switches below.
		String authority = PreferenceConstants.URI.getPreferencesAuthority(getContext());

		// Paths are matched exactly, so a URI with an extra segment such as userstates/1 matches
		// none of them.
		uriMatcher.addURI(authority, "manageablecompanies", ProviderConstants.URIS.CODE.MANAGEABLE_COMPANIES_CODE);
		uriMatcher.addURI(authority, "geo_areas", ProviderConstants.URIS.CODE.GEO_AREAS);
		uriMatcher.addURI(authority, "geo_objects", ProviderConstants.URIS.CODE.GEO_OBJECTS);
		uriMatcher.addURI(authority, "userstates", ProviderConstants.URIS.CODE.USER_STATE);

	}

	@Override
	protected int insertPrererences(Uri uri, int code, ContentValues values) {
		int rowsAdded = 0;
		Context context = getContext();
		SharedPreferences sharedPreference = null;
		if(context!=null){
			switch(code){
			case ProviderConstants.URIS.CODE.MANAGEABLE_COMPANIES_CODE:
				// Each code maps to its own file name, and the same name is used by read and delete.
				sharedPreference = context.getSharedPreferences("com.lorlarel_maneageablecompanies", Context.MODE_PRIVATE);
				// A new editor is handed over, so what genericInsert writes through it lands in
				// this file.
				rowsAdded = super.genericInsert(values, sharedPreference.edit());
				break;
			case ProviderConstants.URIS.CODE.GEO_AREAS:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ga", Context.MODE_PRIVATE);
				rowsAdded = super.genericInsert(values, sharedPreference.edit());
				break;
			case ProviderConstants.URIS.CODE.GEO_OBJECTS:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ge", Context.MODE_PRIVATE);
				rowsAdded = super.genericInsert(values, sharedPreference.edit());
				break;
			case ProviderConstants.URIS.CODE.USER_STATE:
				sharedPreference = context.getSharedPreferences("com.lorlarel_preferences_us", Context.MODE_PRIVATE);
				rowsAdded = super.genericInsert(values, sharedPreference.edit());
				break;
			default:
				throw new IllegalArgumentException("Unknown uri: " + uri);
			}    		
		}
		return rowsAdded;
	}

	@Override
	protected Cursor readPrererences(Uri uri, int code, String[] projection) {
		MatrixCursor aCursor = null;
		Context context = getContext();
		SharedPreferences sharedPreference = null;
		if(context!=null){
			switch(code){
			case ProviderConstants.URIS.CODE.MANAGEABLE_COMPANIES_CODE:
				sharedPreference = context.getSharedPreferences("com.lorlarel_maneageablecompanies", Context.MODE_PRIVATE);
				aCursor = super.genericRead(projection, sharedPreference);
				break;
			case ProviderConstants.URIS.CODE.GEO_AREAS:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ga", Context.MODE_PRIVATE);
				aCursor = super.genericRead(projection, sharedPreference);
				break;
			case ProviderConstants.URIS.CODE.GEO_OBJECTS:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ge", Context.MODE_PRIVATE);
				aCursor = super.genericRead(projection, sharedPreference);
				break;
			case ProviderConstants.URIS.CODE.USER_STATE:
				sharedPreference = context.getSharedPreferences("com.lorlarel_preferences_us", Context.MODE_PRIVATE);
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
			case ProviderConstants.URIS.CODE.MANAGEABLE_COMPANIES_CODE:
				sharedPreference = context.getSharedPreferences("com.lorlarel_maneageablecompanies", Context.MODE_PRIVATE);
				// commit writes synchronously, so the file is empty on disk before the method
				// returns.
				sharedPreference.edit().clear().commit();
				break;
			case ProviderConstants.URIS.CODE.GEO_AREAS:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ga", Context.MODE_PRIVATE);
				sharedPreference.edit().clear().commit();
				break;
			case ProviderConstants.URIS.CODE.GEO_OBJECTS:
				sharedPreference = context.getSharedPreferences("com.qmxgeo_preferences_ge", Context.MODE_PRIVATE);
				sharedPreference.edit().clear().commit();
				break;
			case ProviderConstants.URIS.CODE.USER_STATE:
				sharedPreference = context.getSharedPreferences("com.lorlarel_preferences_us", Context.MODE_PRIVATE);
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
