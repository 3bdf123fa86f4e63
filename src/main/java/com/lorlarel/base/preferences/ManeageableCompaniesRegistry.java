/*
 * Stores the ids of the selected companies as a comma-separated string in a content provider at
 * ProviderConstants.URIS.getManageableCompanies. On insert the string is wrapped in a
 * PreferenceContainer JSON string, and on query the rows are matched by their "key" column. An
 * empty registry means no restriction: read marks all companies chosen, and
 * getManeageableCompanies loads the full company list instead of only the listed ids.
 * getCurrentCompany caches the company that matches ApplicationPreferences' company id in a static
 * field, and reset clears that cache, deletes the loader's ticket and clears the stored ids.
 */
package com.lorlarel.base.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.preferences.PreferenceContainer;
import com.dornevan.preferences.PreferenceType;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.ticket.loaders.QuatenusCompanyForApplicationTicketLoader;
import com.dornevan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helper class that stores in a content provider the manageable companies ids.
 * 
 */
public class ManeageableCompaniesRegistry
{
	private static final String SHAREDPREFS_KEY="MANEAGEABLE_COMPANIES";
	/**
	 * Cache for getCurrentCompany, valid while its id matches the preferences' company id.
	 */
	private static QuatenusCompany lastCompany = null;

	public static void write( Context context, int companyId )
	{
		write(context, String.valueOf(companyId));
	}

	private static void write( Context context, String companyIds )
	{
		ContentValues values = new ContentValues();

		// A null value inserts an explicit null to clear the stored ids, which is the path reset
		// uses.
		if (companyIds == null)
		{
			values.putNull(SHAREDPREFS_KEY);
		}
		else
		{
			try 
			{
				PreferenceContainer pref = new PreferenceContainer(SHAREDPREFS_KEY, 
						companyIds, PreferenceType.STRING);
				values.put(SHAREDPREFS_KEY, pref.toJsonString());			
			} 
			catch (Exception e) 
			{
				// If building the JSON fails, values stays empty and the insert below is skipped,
				// so the stored ids are unchanged.
				LogUtils.printException(e);
			}
		}
		if (values.size() > 0)
		{
			context.getContentResolver().insert( ProviderConstants.URIS.getManageableCompanies( context), values );
		}
	}
	
	/**
	 * The two lists are parallel: companies 4, 9 and 11 with flags true, false, true are written
	 * as "4,11".
	 */
	public static void write( Context context, ArrayList<QuatenusCompany> listCompany, ArrayList<Boolean> choosed_listCompanyBool )
	{
		StringBuilder array = new StringBuilder();
		for ( int i = 0; i < listCompany.size(); i++ )
		{
			if ( choosed_listCompanyBool.get( i ) )
			{
				array.append( listCompany.get( i ).getCompanyId() );
				array.append( "," );
			}
		}

		if ( array.length() > 0 )
		{
			// Removes the trailing comma; no companies chosen writes "", which reads back as
			// "all".
			array.deleteCharAt( array.length() - 1 );
		}
		write(context, array.toString());
	}
	
	public static void writeSelectedCompanies( Context context, List<QuatenusCompany> listCompany )
	{
		StringBuilder array = new StringBuilder();
		for ( int i = 0; i < listCompany.size(); i++ )
		{
			array.append( listCompany.get( i ).getCompanyId() );
			array.append( "," );
		}

		if ( array.length() > 0 )
		{
			array.deleteCharAt( array.length() - 1 );
		}
		// An empty list writes "", so readers treat it as no restriction rather than as none
		// selected.
		write(context, array.toString());
	}

	public static void read( Context context, ArrayList<QuatenusCompany> listCompany, ArrayList<Boolean> choosed_listCompanyBool )
	{
		List<Integer> iCol = readRegistry(context);
		
		// choosed_listCompanyBool must already hold at least as many entries as listCompany,
		// because set(i) does not grow the list.
		if (iCol == null || iCol.size() == 0)
		{
			for ( int i = 0; i < listCompany.size(); i++ )
			{
				choosed_listCompanyBool.set( i, true );
			}
		}
		else
		{
		
			for ( int i = 0; i < listCompany.size(); i++ )
			{
				choosed_listCompanyBool.set( i, iCol.contains(listCompany.get( i ).getCompanyId()));
			}
		}
		
	}


	public static ArrayList<QuatenusCompany> getManeageableCompanies(Context context)
	{
		ArrayList<QuatenusCompany> maneageableCompanies = null; 

		IApplicationMetaProperties appservice = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class);

		List<Integer> iCol = readRegistry(context);
		
		if (iCol == null || iCol.size() == 0)
		{
			// With no stored ids the full list comes from the loader; otherwise only the stored
			// ids are loaded from the ticket.
			maneageableCompanies = new QuatenusCompanyForApplicationTicketLoader(appservice.getSmallApplicationName())
			.load(context, ApplicationPreferences.getInstance(), true, null);
		}
		else
		{
			QuatenusCompanyForApplicationTicketLoader loader = new QuatenusCompanyForApplicationTicketLoader(appservice.getSmallApplicationName());
			maneageableCompanies = loader.loadFromTicket(context, ApplicationPreferences.getInstance(), iCol);
		}
		return maneageableCompanies;
	}

	public static List<Integer> getSelectedCompanyIds(Context context)
	{
		return readRegistry(context);
	}
	
	
	private static List<Integer> readRegistry(Context context) {
		// Rows are read by their "key" and "value" columns; if several rows match, the last one
		// wins.
		Cursor cursorRead = context.getContentResolver().query(  ProviderConstants.URIS.getManageableCompanies( context), new String[]{ SHAREDPREFS_KEY }, null, null, null);
		String companyIds = "";

		if ( (cursorRead != null) && (cursorRead.moveToFirst()) )
		{
			do
			{
				String key = cursorRead.getString( cursorRead.getColumnIndex( "key" ) );
				int col = cursorRead.getColumnIndex( "value" );

				switch ( key )
				{
					case SHAREDPREFS_KEY:
						companyIds = cursorRead.getString( col );
						break;
				}
			}
			while ( cursorRead.moveToNext() );
		}

		// The cursor is closed whether or not a row was found.
		if ( (cursorRead != null) && !cursorRead.isClosed() )
		{
			cursorRead.close();
		}

		List<Integer> iCol = new ArrayList<Integer>();
		
		if ( !TextUtils.isEmpty(companyIds) )
		{
			StringTokenizer st = new StringTokenizer( companyIds, "," );
			while ( st.hasMoreTokens() )
			{
				// A non-numeric token throws NumberFormatException, which propagates to every
				// caller of readRegistry.
				iCol.add( Integer.valueOf( st.nextToken() ) );
			}
		}
		return iCol;
	}
	
	public static QuatenusCompany getCurrentCompany(Context context)
	{
		int companyId = ApplicationPreferences.getInstance().getCompanyId();
		
		// Reloads only when no company is cached or the preferences' company id has changed; it
		// returns null when no manageable company has that id.
		if (lastCompany == null || lastCompany.getCompanyId() != companyId)
		{
			lastCompany = null;
			ArrayList<QuatenusCompany> maneageableCompanies = getManeageableCompanies(context);
			for(QuatenusCompany company : maneageableCompanies)
			{
				if (company.getCompanyId() == companyId)
				{
					lastCompany = company;
					break;
				}
			}
		}
		return lastCompany;
	}

	public static void reset(Context context) 
	{
		// Clears the cache first so the next getCurrentCompany reloads, after the ticket and
		// stored ids are also cleared.
		lastCompany = null;
		IApplicationMetaProperties appservice = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class);
		QuatenusCompanyForApplicationTicketLoader loader = new QuatenusCompanyForApplicationTicketLoader(appservice.getSmallApplicationName());
		loader.deleteTicket(context);
		
		ManeageableCompaniesRegistry.write(context, null);
	}
	
}
