/*
 * Registers, once per process, the implementation that ServiceFactory supplies for each service
 * interface. TeamEditionMetaProperties backs five interfaces through class-based Instantiators.
 * TeamEditionPreferences, obtained from the context, backs two through SingletonInstantiators.
 * PlannableUserManager and PlannableUserDB go in through ContextInstantiators, and the geo
 * managers are registered under their own classes. A static flag turns every call after the first
 * successful one into a no-op.
 */
package com.lorlarel.servicelocator;

import android.content.Context;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.IQuatenusConfigurator;
import com.dornevan.components.taskmanagement.IMyTeamButtonConfigurator;
import com.dornevan.components.taskmanagement.db.PlannableUserDB;
import com.dornevan.components.taskmanagement.db.interfaces.IPlannableUserDB;
import com.dornevan.components.taskmanagement.managers.PlannableUserManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.servicefactory.ContextInstantiator;
import com.dornevan.servicefactory.Instantiator;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.servicefactory.SingletonInstantiator;
import com.dornevan.userstate.contract.IUserChangeState;
import com.dornevan.userstate.contract.IUserStateCompanyProvider;
import com.dornevan.userstate.contract.IUserStatePreference;
import com.galratec.contract.GeoAreaManager;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.lorlarel.TeamEditionMetaProperties;
import com.lorlarel.base.config.IUsabilityCuesConfigurationProvider;
import com.lorlarel.base.preferences.TeamEditionPreferences;

public class ServiceLocatorPopulator {

    /**
     * Static, so it lasts as long as the class stays loaded. It is set only after every
     * registration has succeeded.
     */
    private static boolean isPopulated = false;

    public static void populate(Context context){

        // Later calls do nothing, and any context they pass is ignored.
        if (!isPopulated) {

            // The same class is registered under five interfaces, each with its own Instantiator
            // object that is given only the class.
            ServiceFactory.getInstance().addService(IApplicationMetaProperties.class, new Instantiator<>(TeamEditionMetaProperties.class));
            ServiceFactory.getInstance().addService(IQuatenusConfigurator.class, new Instantiator<>(TeamEditionMetaProperties.class));
            ServiceFactory.getInstance().addService(IUserChangeState.class, new Instantiator<>(TeamEditionMetaProperties.class));
            ServiceFactory.getInstance().addService(IUserStateCompanyProvider.class, new Instantiator<>(TeamEditionMetaProperties.class));
            ServiceFactory.getInstance().addService(IMyTeamButtonConfigurator.class, new Instantiator<>(TeamEditionMetaProperties.class));

            // TeamEditionPreferences.getInstance(context) runs here, at registration time, and the
            // resulting object is handed to the SingletonInstantiator.
            ServiceFactory.getInstance().addService(IUsabilityCuesConfigurationProvider.class, new SingletonInstantiator<>(TeamEditionPreferences.getInstance(context)));
            ServiceFactory.getInstance().addService(IUserStatePreference.class, new SingletonInstantiator<>(TeamEditionPreferences.getInstance(context)));

            // Unlike the entries above, these register with ContextInstantiator, given only the
            // implementing class.
            ServiceFactory.getInstance().addService(IPlannableUserManager.class, new ContextInstantiator<>(PlannableUserManager.class));
            ServiceFactory.getInstance().addService(IPlannableUserDB.class, new ContextInstantiator<>(PlannableUserDB.class));

            populateGeoObjects();

            // Set last, so if any registration above throws, the flag stays false and the next
            // call runs all registrations again.
            isPopulated = true;

        }

    }

    /**
     * Each geo manager is registered under its own concrete class rather than under an interface.
     */
    private static void populateGeoObjects() {

        ServiceFactory.getInstance().addService(GeoAreaManager.class, new Instantiator<>(GeoAreaManager.class));
        ServiceFactory.getInstance().addService(GeoObjectManager.class, new Instantiator<>(GeoObjectManager.class));

    }

}
