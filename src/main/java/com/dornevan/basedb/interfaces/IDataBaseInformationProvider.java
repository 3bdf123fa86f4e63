package com.dornevan.basedb.interfaces;

import android.content.Context;

import java.util.List;

/**
 * Interface to provide additional information of the Database implementation
 */
public interface IDataBaseInformationProvider {
    /**
     * Returns the name of the DataBase
     */
    String getDataBaseName();

    /**
     * Returns The current Database schema version
     */
    int getSchemaVersion();

    /**
     * Returns the table accessors of this database. The raw IBaseDB type leaves their entity types
     * unchecked.
     */
    List<IBaseDB> getDBsList(Context context);
}
