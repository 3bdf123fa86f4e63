package com.dornevan.servicefactory;

import com.dornevan.utils.LogUtils;

import java.lang.reflect.Constructor;

/**
 * Builds services that have a public no-argument constructor. Any arguments given to getInstance
 * are ignored. A missing constructor, or one that throws, returns null instead of throwing.
 */
public class Instantiator<ObjectType> extends BaseInstantiator<ObjectType, ObjectType>
{
    public Instantiator(Class<ObjectType> objectType) {
        super(objectType);
    }

    @Override
    protected ObjectType createInstance(Object... args) {
        try {
            Constructor<ObjectType> constructor = objectType.getConstructor();
            return constructor.newInstance();
        } catch (Exception e) {
            // Logged and reported, then falls through to null, as in ContextInstantiator.
            LogUtils.printAndSendExceptionToServer(e);
            LogUtils.d(getClass().toString(), e.toString());
        }
        return null;
    }
}
