/*
 * Persists per-company settings in one private SharedPreferences file, keying every entry as
 * "<companyId>_<key>". Choosable lists are written as the string ChoosableListUtils.buildList
 * makes, and read back as comma-separated integer ids that decide which items are marked chosen.
 * Single ints and int arrays use the same key scheme with their own storage formats. Overloads
 * without a company id use 0, and every write commits before returning.
 */
package com.lorlarel.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.dornevan.dal.IChoosableListItems;
import com.dornevan.utils.ArrayUtils;
import com.lorlarel.base.utils.ChoosableListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Helper class that allows to persist data related to choosable items.
 * 
 */
public class ChoosableItemsRegistry
{
	private static final String SHAREDPREFS_FILE = "com.lorlarel_choosableitems";


	public static <T extends IChoosableListItems> void write( Context context, String key, List<T> list )
	{
		write(context, 0, key, list);
	}

	public static <T extends IChoosableListItems> void write( Context context, int companyId, String key,
			List<T> list )
	{
		// For example, company 12 and key "filters" give the entry "12_filters", so the same key
		// is kept apart per company.
		String prefsKey = String.format("%s_%s", companyId, key);

		SharedPreferences shPrefs = context.getApplicationContext().getSharedPreferences( SHAREDPREFS_FILE, Context.MODE_PRIVATE );
		Editor editor = shPrefs.edit();
		editor.putString( prefsKey, ChoosableListUtils.buildList( list ) );
		// commit writes synchronously, so a read that follows sees the new value; its boolean
		// result is ignored.
		editor.commit();
	}

	public static <T extends IChoosableListItems> void read( Context context, String key, List<T> list )
	{
		read(context, 0, key, list);
	}

	public static <T extends IChoosableListItems> void read( Context context, String key, List<T> list, String defaultVal )
	{
		read(context, 0, key, list, defaultVal);
	}

	public static <T extends IChoosableListItems> void read( Context context, int companyId, String key,
			List<T> list )
	{
		read(context, companyId, key, list, null);
	}

	/**
	 * Marks each item of the caller's list as chosen or not, in place, from the stored id string
	 * or from defaultIds.
	 */
	public static <T extends IChoosableListItems> void read( Context context, int companyId, String key,
			List<T> list, String defaultIds )
	{
		String prefsKey = String.format("%s_%s", companyId, key);

		SharedPreferences shPrefs = context.getApplicationContext().getSharedPreferences( SHAREDPREFS_FILE, Context.MODE_PRIVATE );

		String ids = shPrefs.getString( prefsKey, "" );
		// A missing or empty stored entry falls back to defaultIds, so a default applies only
		// until something non-empty is written.
		if ( (ids == null || ids.equals("")) && defaultIds != null )
		{
			ids = defaultIds;
		}
		// With no stored ids and no default, every item is chosen, so an empty selection is read
		// as "all".
		if ( ids == null || ids.equals("") )
		{
			for ( T item : list )
			{
				item.setChoosed( true );
			}
		}
		else
		{
			List<Integer> iCol = new ArrayList<Integer>();
			StringTokenizer st = new StringTokenizer( ids, "," );
			while ( st.hasMoreTokens() )
			{
				// Empty tokens such as those in "1,,2" are skipped by StringTokenizer; a
				// non-numeric token makes Integer.valueOf throw NumberFormatException out of this
				// method.
				iCol.add( Integer.valueOf( st.nextToken() ) );
			}

			for ( T item : list )
			{
				// An item is chosen only when its id is in the parsed list: stored "3,7" with
				// items 3, 5 and 7 marks 3 and 7 chosen and 5 not.
				item.setChoosed( iCol.contains( item.getId() ) );
			}
		}
	}

	
	public static void writeInt( Context context, int companyId, String key,
			Integer val )
	{
		String prefsKey = String.format("%s_%s", companyId, key);

		SharedPreferences shPrefs = context.getApplicationContext().getSharedPreferences( SHAREDPREFS_FILE, Context.MODE_PRIVATE );
		Editor editor = shPrefs.edit();
		// A null value removes the entry, so readInt then returns null.
		if (val == null)
		{
			editor.remove(prefsKey);
		}
		else
		{
			editor.putInt( prefsKey, val );
		}
		editor.commit();
	}

	
	public static Integer readInt( Context context, int companyId, String key )
	{
		Integer def = null;
		
		String prefsKey = String.format("%s_%s", companyId, key);

		SharedPreferences shPrefs = context.getApplicationContext().getSharedPreferences( SHAREDPREFS_FILE, Context.MODE_PRIVATE );

		if (shPrefs.contains(prefsKey))
		{
			// Integer.MIN_VALUE is the sentinel for "no value", so a stored MIN_VALUE is reported
			// as null, the same as a missing entry.
			Integer val = shPrefs.getInt( prefsKey, Integer.MIN_VALUE );
			if ( val != Integer.MIN_VALUE )
			{
				def = val;
			}
		}
		return def;
	}

	

	public static void writeIntArray( Context context, int companyId, String key,
			int... values )
	{
		String prefsKey = String.format("%s_%s", companyId, key);

		SharedPreferences shPrefs = context.getApplicationContext().getSharedPreferences( SHAREDPREFS_FILE, Context.MODE_PRIVATE );
		Editor editor = shPrefs.edit();
		// An empty argument list removes the entry, so readIntArray then returns null.
		if (values.length == 0)
		{
			editor.remove(prefsKey);
		}
		else
		{
			// The HashSet drops duplicates and does not keep argument order: values 5, 3, 5 are
			// stored as two ids in set order.
			Set<Integer> col = new HashSet<Integer>(); 
			for( int v : values )
			{
				col.add(v);
			}
			editor.putString( prefsKey, TextUtils.join(",", col) );
		}
		editor.commit();
	}

	
	public static int[] readIntArray( Context context, int companyId, String key )
	{
		int[] val = null;
		
		String prefsKey = String.format("%s_%s", companyId, key);

		SharedPreferences shPrefs = context.getApplicationContext().getSharedPreferences( SHAREDPREFS_FILE, Context.MODE_PRIVATE );

		// Returns null when the entry is missing, empty or cannot be parsed; parse failures are
		// swallowed.
		if (shPrefs.contains(prefsKey))
		{
			String val2 = shPrefs.getString( prefsKey, null );
			try
			{
				if (!TextUtils.isEmpty(val2))
				{
					val = ArrayUtils.toIntArray(val2, ",");
				}
			}
			catch (Exception e)
			{
				// do nothing
			}
		}
		return val;
	}

	
}
