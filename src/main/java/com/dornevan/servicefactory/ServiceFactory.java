/*
 * Process-wide registry mapping a class key to the IInstantiator that builds its implementation.
 * getInstance creates the single factory lazily with double-checked locking. It fills the factory
 * through ServiceFactoryPopulator before publishing it to the volatile field, so a thread that
 * reads the field sees the registered services. getService passes its arguments to the registered
 * instantiator. An unknown key throws NoSuchElementException, while an exception from the
 * instantiator is logged and null is returned.
 */
package com.dornevan.servicefactory;

import android.util.Log;

import java.util.HashMap;
import java.util.NoSuchElementException;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ServiceFactory {
    private static volatile ServiceFactory instance;
    private HashMap<Class, IInstantiator> services;

    public <BaseObjectType> void addService(Class<BaseObjectType> typeClass, IInstantiator
            serviceCreator) {
        getServices().put(typeClass, serviceCreator);
    }

    public <BaseObjectType> BaseObjectType getService(
            Class<BaseObjectType> serviceInterface, Object... args) throws NoSuchElementException {
        if (getServices().containsKey(serviceInterface)) {
            BaseObjectType instance = null;
            try {
                instance =
                        ((IInstantiator)getServices().get(serviceInterface)).getInstance(args);
            }
            catch (Exception e)
            {
                Log.e(" ", e.getMessage());
            }
            return instance;
        }
        throw new NoSuchElementException("Unknown service interface!");
    }

    private ServiceFactory () {
        // Exists only to defeat instantiation.
    }

    public static ServiceFactory getInstance() {
        if (instance == null) {
            synchronized (ServiceFactory.class) {
                if (instance == null) {
                    ServiceFactory newInstance = new ServiceFactory();
                    ServiceFactoryPopulator.populate(newInstance);
                    instance = newInstance;
                }
            }
        }
        return instance;
    }

    private HashMap<Class, IInstantiator> getServices() {
        // The map is created on first use, so addService may run before any other access.
        if (services == null) {
            services = new HashMap<>();
        }
        return services;
    }
}
