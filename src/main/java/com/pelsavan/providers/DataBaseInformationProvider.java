/*
 * Describes the event relayer database: its file name, schema version 1, and its two table
 * services, events then relaying errors. Both services are fetched from ServiceFactory with the
 * given context.
 */
package com.pelsavan.providers;

import android.content.Context;

import com.dornevan.basedb.interfaces.IBaseDB;
import com.dornevan.basedb.interfaces.IDataBaseInformationProvider;
import com.dornevan.servicefactory.ServiceFactory;
import com.pelsavan.interfaces.db.IEventsDB;
import com.pelsavan.interfaces.db.IRelayingErrorDB;

import java.util.ArrayList;
import java.util.List;

public class DataBaseInformationProvider implements IDataBaseInformationProvider {
    @Override
    public List<IBaseDB> getDBsList(final Context context) {
        // Uses an anonymous ArrayList subclass with an instance initializer, so each call builds a
        // new list holding both services in that order.
        return new ArrayList<IBaseDB>() {{
            add(ServiceFactory.getInstance().getService(IEventsDB.class, context));
            add(ServiceFactory.getInstance().getService(IRelayingErrorDB.class,context));
        }};
    }

    @Override
    public String getDataBaseName() {
        return "event_relayer.db";
    }

    @Override
    public int getSchemaVersion() {
        return 1;
    }
}
