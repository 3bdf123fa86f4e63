/*
 * Registers this module's services with ServiceFactory: first the two database classes, then the
 * database information provider, event relayer, comm server relayer and relaying error manager.
 * Classes whose constructor takes a Context use ContextInstantiator, and the others use a plain
 * Instantiator. populate does nothing once the static flag is set.
 */
package com.pelsavan.servicepopulator;

import com.dornevan.basedb.interfaces.IDataBaseInformationProvider;
import com.dornevan.servicefactory.ContextInstantiator;
import com.dornevan.servicefactory.Instantiator;
import com.dornevan.servicefactory.ServiceFactory;
import com.pelsavan.EventRelayer;
import com.pelsavan.db.EventsDB;
import com.pelsavan.db.RelayingErrorDB;
import com.pelsavan.interfaces.IEventRelayer;
import com.pelsavan.interfaces.db.IEventsDB;
import com.pelsavan.interfaces.db.IRelayingErrorDB;
import com.pelsavan.interfaces.manager.ICommServerRelayer;
import com.pelsavan.interfaces.manager.IRelayingErrorManager;
import com.pelsavan.managers.CommServerRelayer;
import com.pelsavan.managers.RelayingErrorManager;
import com.pelsavan.providers.DataBaseInformationProvider;

public class ServicePopulator {
    private static boolean isPopulated;

    public static boolean isPopulated() {
        return isPopulated;
    }

    public static void populate() {
        // Makes repeated calls do nothing after the first full run.
        if (!isPopulated) {
            populateDependencies();
            populatePreferences();
            populateDBs();
            populateManagers();
            // Set only after every step has finished, so if a step throws, the flag stays false
            // and the next call runs all steps again.
            isPopulated = true;
        }
    }

    private static void populateManagers() {
        ServiceFactory.getInstance().addService(IDataBaseInformationProvider.class, new Instantiator<>(DataBaseInformationProvider.class));
        ServiceFactory.getInstance().addService(IEventRelayer.class, new ContextInstantiator<>(EventRelayer.class));
        ServiceFactory.getInstance().addService(ICommServerRelayer.class, new Instantiator<>(CommServerRelayer.class));
        // ContextInstantiator matches RelayingErrorManager's only constructor, which takes a
        // Context.
        ServiceFactory.getInstance().addService(IRelayingErrorManager.class, new ContextInstantiator<>(RelayingErrorManager.class));
    }

    private static void populateDBs() {
        ServiceFactory.getInstance().addService(IEventsDB.class, new ContextInstantiator<>(EventsDB.class));
        ServiceFactory.getInstance().addService(IRelayingErrorDB.class,new ContextInstantiator<>(RelayingErrorDB.class));
    }

    private static void populatePreferences() {
    }

    private static void populateDependencies() {
    }
}
