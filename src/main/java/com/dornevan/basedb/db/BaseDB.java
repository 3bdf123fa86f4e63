/*
 * Gives each table-specific subclass a shared SQLite layer. Subclasses supply the table name, the
 * DDL, and the mapping between an entity and ContentValues or a Cursor row, and this class builds
 * each insert, update, replace, delete and select on those hooks. The database name and schema
 * version come from the IDataBaseInformationProvider service, and table creation on create or
 * upgrade is handed to DDL. Each data operation opens the database, runs each write in its own
 * transaction, and closes the database in finally. Every data operation is synchronized on the
 * instance, so one helper runs its callers one at a time.
 */
package com.dornevan.basedb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dornevan.basedb.interfaces.IBaseDB;
import com.dornevan.basedb.interfaces.IDataBaseInformationProvider;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDB<T>
extends SQLiteOpenHelper
implements IBaseDB<T>
{
  /**
   * Kept so onCreate and onUpgrade can look up the database information provider; setContext
   * replaces it for those later lookups.
   */
  private Context context;

  public BaseDB(Context paramContext)
  {
    // The provider is fetched twice, once for the file name and once for the schema version.
    // SQLiteOpenHelper compares that version with the one stored in the file to choose between
    // onCreate and onUpgrade, and null selects the default cursor factory.
    super
      (
        paramContext,
        ServiceFactory.
            getInstance().
            getService(IDataBaseInformationProvider.class, paramContext).
                getDataBaseName(),
        null,
        ServiceFactory.
            getInstance().
            getService(IDataBaseInformationProvider.class, paramContext).
                getSchemaVersion()
      );
    this.context = paramContext;
  }

  public Context getContext()
  {
    return this.context;
  }

  public void setContext(Context context)
  {
    this.context = context;
  }

  @Override
  public abstract void createIndexes(SQLiteDatabase paramSQLiteDatabase);

  @Override
  public abstract void createTable(SQLiteDatabase paramSQLiteDatabase);

  @Override
  public abstract ContentValues getContentValuesForEntity(T paramT);

  @Override
  public abstract T getEntityFromCursor(Cursor paramCursor);

  @Override
  public abstract String getTableName();

  @Override
  public synchronized void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    // Passing 0 as the old version makes DDL treat a fresh database as older than any positive
    // schema version, so every registered table is dropped and then created with its indexes.
    DDL.createTables(paramSQLiteDatabase, 0, ServiceFactory.getInstance().getService(IDataBaseInformationProvider.class, this.context).getSchemaVersion(), this.context);
  }

  @Override
  public synchronized void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // All drops and re-creations run in one transaction; marking it successful before
    // endTransaction is what commits it, otherwise endTransaction rolls the whole rebuild back.
    paramSQLiteDatabase.beginTransaction();
    DDL.createTables(paramSQLiteDatabase, paramInt1, paramInt2, this.context);
    paramSQLiteDatabase.setTransactionSuccessful();
    paramSQLiteDatabase.endTransaction();
  }

  @Override
  public synchronized void dropTable(SQLiteDatabase paramSQLiteDatabase)
  {
    // IF EXISTS keeps this from failing when the table was never created, as on a first install.
    paramSQLiteDatabase.execSQL(String.format("DROP TABLE IF EXISTS %s", new Object[] { getTableName() }));
  }

  @Override
  public synchronized long insert(T paramT)
  {
      // Returns -1 both for a null entity, which never touches the database, and for any failure;
      // otherwise it returns the new row id reported by SQLite.
      long rowId;
      rowId = -1L;
      if (paramT != null)
      {
        SQLiteDatabase localSQLiteDatabase = null;
        try {
            localSQLiteDatabase = getWritableDatabase();
            localSQLiteDatabase.beginTransaction();

            ContentValues localContentValues =
                    getContentValuesForEntity(paramT);
            rowId = localSQLiteDatabase.insert(
                    getTableName(),
                    null,
                    localContentValues);

            localSQLiteDatabase.setTransactionSuccessful();

        } catch (Exception ex) {

            Logger.Log(ex, 5);
            rowId = -1L;
        }finally {
            // Runs on success and failure alike: when setTransactionSuccessful was not reached,
            // endTransaction rolls the insert back. The database is closed after every call, so
            // the next operation reopens it.
            if (localSQLiteDatabase != null && localSQLiteDatabase.isOpen())
            {
                if (localSQLiteDatabase.inTransaction())
                {
                    localSQLiteDatabase.endTransaction();
                }
                localSQLiteDatabase.close();
            }
        }
      }
      return rowId;

  }

    @Override
    public synchronized boolean insert(List<T> paramList) {
        SQLiteDatabase localSQLiteDatabase = null;
        // Starts true so the result is the AND of every row's outcome. A single row whose insert
        // returns -1 turns it false, but the loop continues and the rows that did insert are still
        // committed.
        boolean rowId = true;

        try {
            // A null list returns true without opening the database; an empty list opens it,
            // commits an empty transaction and also returns true.
            if (paramList != null) {

                localSQLiteDatabase = getWritableDatabase();
                localSQLiteDatabase.beginTransaction();
                for (T gcmMessage : paramList) {

                    ContentValues localContentValues =
                            getContentValuesForEntity(gcmMessage);

                    rowId &= localSQLiteDatabase.insert(
                            getTableName(),
                            null,
                            localContentValues) != -1;
                }
                localSQLiteDatabase.setTransactionSuccessful();
            }
        }catch (Exception ex)
        {
            // An exception skips setTransactionSuccessful, so every row of the batch is rolled
            // back, including those inserted before the failure.
            Logger.Log(ex, 5);
            rowId = false;
        }finally {
            if (localSQLiteDatabase != null && localSQLiteDatabase.isOpen())
            {
                if (localSQLiteDatabase.inTransaction())
                {
                    localSQLiteDatabase.endTransaction();
                }
                localSQLiteDatabase.close();
            }
        }

        return rowId;
    }

    @Override
    public synchronized boolean update(T entity, String selection, String[] selectionArgs) {

        SQLiteDatabase localSQLiteDatabase = null;
        // True only when at least one row matched and changed; a null entity returns false without
        // opening the database. A null selection updates every row of the table, as
        // SQLiteDatabase.update does with no where clause.
        boolean rowId = false;

        if (entity != null) {
            try {
                localSQLiteDatabase = getWritableDatabase();
                localSQLiteDatabase.beginTransaction();

                ContentValues localContentValues = getContentValuesForEntity(entity);
                rowId = localSQLiteDatabase.update(
                        getTableName(),
                        localContentValues,
                        selection,
                        selectionArgs) > 0;

                localSQLiteDatabase.setTransactionSuccessful();

            } catch (Exception ex) {

                Logger.Log(ex, 5);
                rowId = false;

            } finally {

                if (localSQLiteDatabase != null && localSQLiteDatabase.isOpen()) {
                    if (localSQLiteDatabase.inTransaction()) {
                        localSQLiteDatabase.endTransaction();
                    }

                    localSQLiteDatabase.close();
                }
            }
        }

        return rowId;
    }

    @Override
    public synchronized T getEntity(String paramString, String[] paramArrayOfString)
    {
        SQLiteDatabase localSQLiteDatabase = null;
        Cursor localCursor = null;

        T entity = null;

        try
      {
        localSQLiteDatabase = getReadableDatabase();
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append(String.format("select * from %s", new Object[] { getTableName() }));
        // The clause is appended as raw SQL, and the arguments bind its ? placeholders in order.
        // For selection "id = ?" with {"5"} on a table named t, the query becomes select * from t
        // where id = ? limit 1. A null or empty selection drops the where part.
        if ((paramString != null) && (!paramString.equals("")))
          localStringBuffer.append(" where " + paramString);
        localStringBuffer.append(" limit 1");
        localCursor = localSQLiteDatabase.rawQuery(localStringBuffer.toString(), paramArrayOfString);


          // Returns null when no row matches or when an exception is logged.
          if ((localCursor != null) && (localCursor.moveToNext()))
          {
              entity = getEntityFromCursor(localCursor);
          }
      }
      catch (Exception localException)
      {
        Logger.Log(localException, 5);
      } finally {

       if (localCursor != null && !localCursor.isClosed()) {
           localCursor.close();
       }
        if (localSQLiteDatabase != null && localSQLiteDatabase.isOpen())
          localSQLiteDatabase.close();

      }

      return entity;
  }

  @Override
  public synchronized List<T> getEntities(String paramString, String[] paramArrayOfString)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    // The list is never null: no match or an early failure yields an empty list, and an exception
    // while reading rows returns the entities already added.
    List<T> localArrayList = new ArrayList<T>();
      Cursor localCursor = null;
    try
    {
        localSQLiteDatabase = getReadableDatabase();
      StringBuffer localStringBuffer = new StringBuffer();
      localStringBuffer.append(String.format("select * from %s", new Object[] { getTableName() }));
      if ((paramString != null) && (!paramString.equals("")))
        localStringBuffer.append(" where " + paramString);

      localCursor = localSQLiteDatabase.rawQuery(localStringBuffer.toString(), paramArrayOfString);
      if ((localCursor != null) && (localCursor.getCount() > 0))
        while (localCursor.moveToNext())
          localArrayList.add(getEntityFromCursor(localCursor));
    }
    catch (Exception localException)
    {
      Logger.Log(localException, 5);
    }
      finally
          {
          if (localCursor != null && !localCursor.isClosed()) {
              localCursor.close();
          }
        if ((localSQLiteDatabase != null) && (localSQLiteDatabase.isOpen()))
          localSQLiteDatabase.close();
      }

    return localArrayList;
  }

  @Override
  public synchronized List<T> getAll()
  {
      List<T> localArrayList = new ArrayList<T>();

      SQLiteDatabase localSQLiteDatabase = null;
      Cursor localCursor = null;
      try {
          localSQLiteDatabase = getReadableDatabase();

          // Same result as getEntities with a null selection: every row mapped through
          // getEntityFromCursor, or the rows read before an error.
          localCursor = localSQLiteDatabase.rawQuery(String.format("select * from %s", getTableName()), null);

          if ((localCursor != null) && (localCursor.getCount() > 0)) {
              while (localCursor.moveToNext()) {
                  T entity = getEntityFromCursor(localCursor);
                  localArrayList.add(entity);
              }
          }
      } catch (Exception exception) {
          Logger.Log(exception, 5);
      } finally {
          if (localCursor != null && !localCursor.isClosed()) {
              localCursor.close();
          }

          if (localSQLiteDatabase != null && localSQLiteDatabase.isOpen()) {
              localSQLiteDatabase.close();
          }
      }

      return localArrayList;
  }

    @Override
    public synchronized boolean insertOrUpdate(T entity) {
        SQLiteDatabase localSQLiteDatabase = null;

        try {
            localSQLiteDatabase = getWritableDatabase();
            localSQLiteDatabase.beginTransaction();

            ContentValues localContentValues = getContentValuesForEntity(entity);

            // replace performs INSERT OR REPLACE, so a row with a conflicting unique or primary
            // key is deleted and the new values are inserted. The returned row id is not checked,
            // so the method returns true whenever no exception is thrown.
            localSQLiteDatabase.replace(
                    getTableName(),
                    null,
                    localContentValues);

            localSQLiteDatabase.setTransactionSuccessful();

            // The finally block still runs before this return, ending the already-successful
            // transaction so it commits, and then closing the database.
            return true;
        } catch (Exception ex) {

            Logger.Log(ex, 5);
        } finally {

            if (localSQLiteDatabase != null && localSQLiteDatabase.isOpen()) {
                if (localSQLiteDatabase.inTransaction()) {
                    localSQLiteDatabase.endTransaction();
                }
                localSQLiteDatabase.close();
            }
        }

        return false;
    }

    @Override
    public synchronized boolean deleteAll() {
        SQLiteDatabase localSQLiteDatabase = null;

        try {
            localSQLiteDatabase = getWritableDatabase();
            localSQLiteDatabase.beginTransaction();
            // A null where clause deletes every row; the result is true even when the table was
            // already empty, because the count is ignored.
            localSQLiteDatabase.delete(getTableName(), null, null);

            localSQLiteDatabase.setTransactionSuccessful();

            return true;

        } catch (Exception ex) {

            Logger.Log(ex, 5);

        } finally {

            if (localSQLiteDatabase != null && localSQLiteDatabase.isOpen()) {
                if (localSQLiteDatabase.inTransaction()) {
                    localSQLiteDatabase.endTransaction();
                }

                localSQLiteDatabase.close();
            }
        }

        return false;
    }

    @Override
    public synchronized boolean delete(String selection, String[] selectionArgs) {
        SQLiteDatabase localSQLiteDatabase = null;

        try {

            localSQLiteDatabase = getWritableDatabase();
            localSQLiteDatabase.beginTransaction();
            // The deleted-row count is ignored, so true means only that no exception occurred,
            // including when nothing matched.
            localSQLiteDatabase.delete(
                    getTableName(),
                    selection,
                    selectionArgs);

            localSQLiteDatabase.setTransactionSuccessful();

            return true;

        } catch (Exception ex) {

            Logger.Log(ex, 5);

        } finally {

            if (localSQLiteDatabase != null && localSQLiteDatabase.isOpen()) {
                if (localSQLiteDatabase.inTransaction()) {
                    localSQLiteDatabase.endTransaction();
                }

                localSQLiteDatabase.close();
            }
        }

        return false;
    }
}
