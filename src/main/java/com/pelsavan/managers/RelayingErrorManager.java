/*
 * Passes inserts and full reads of relaying errors to the IRelayingErrorDB service, which it gets
 * from ServiceFactory with the stored context on each call.
 */
package com.pelsavan.managers;

import android.content.Context;

import com.dornevan.servicefactory.ServiceFactory;
import com.pelsavan.dos.RelayingError;
import com.pelsavan.interfaces.db.IRelayingErrorDB;
import com.pelsavan.interfaces.manager.IRelayingErrorManager;

import java.util.List;

public class RelayingErrorManager implements IRelayingErrorManager {
    private Context context;

    public RelayingErrorManager(Context context){
        this.context=context;
    }

    @Override
    public long insert(RelayingError error) {
        // Returns the value from the database insert unchanged.
        return ServiceFactory.getInstance().getService(IRelayingErrorDB.class,context).insert(error);
    }

    @Override
    public List<RelayingError> getAll() {
        return ServiceFactory.getInstance().getService(IRelayingErrorDB.class,context).getAll();

    }
}
