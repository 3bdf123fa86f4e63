/*
 * Rebuilds the schema by having each table helper registered with the database information
 * provider drop its table, create it and create its indexes, in that order so creation never meets
 * an existing table.
 */
package com.dornevan.basedb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.basedb.interfaces.IBaseDB;
import com.dornevan.basedb.interfaces.IDataBaseInformationProvider;
import com.dornevan.servicefactory.ServiceFactory;

public class DDL
{
	public static synchronized void dropTables(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
	{	
	}
	
	public static synchronized void createTables(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2, Context paramContext)
	{	
		IDataBaseInformationProvider localIDataBaseInformationProvider = ServiceFactory.getInstance().getService(IDataBaseInformationProvider.class, paramContext);
	
		// Recreate every registered table when the old version is below the current schema
		if ((localIDataBaseInformationProvider != null ) && (paramInt1<localIDataBaseInformationProvider.getSchemaVersion()))
		{
		  
		  // For an upgrade from 3 to a schema version of 4, every table is dropped and recreated,
		  // discarding its rows. A null provider, or an old version at or above the schema
		  // version, leaves the database untouched.
		  for (IBaseDB baseDB : localIDataBaseInformationProvider.getDBsList(paramContext))
		  {
			  baseDB.dropTable(paramSQLiteDatabase);
			  baseDB.createTable(paramSQLiteDatabase);
			  baseDB.createIndexes(paramSQLiteDatabase);
		  }
	    }
		
	}
	
}
