/*
 * Builds objects by reflection through a public constructor that takes one Context. createInstance
 * returns null unless it gets exactly one argument and that argument is a Context. If the class
 * has no such constructor or the constructor throws, the exception is logged and sent on through
 * LogUtils, and null is returned. The base class caches results by default.
 */
package com.dornevan.servicefactory;

import android.content.Context;

import com.dornevan.utils.LogUtils;

import java.lang.reflect.Constructor;

public class ContextInstantiator<ObjectType>
		extends BaseInstantiator<ObjectType, ObjectType>
{
    public ContextInstantiator(Class<ObjectType> objectType) {
        super(objectType);
    }

    @Override
	protected ObjectType createInstance(Object... args) {
        // check number of parameters:
        // one parameter is required (this one is Context)
		if (args.length != 1) {
            return null;
        }

        // check if parameter is of an desired type:
        if (!(args[0] instanceof android.content.Context)) {
            return null;
        }

        try {
            Constructor<ObjectType> constructor =
                    objectType.getConstructor(android.content.Context.class);
            return constructor.newInstance((android.content.Context) args[0]);
        } catch (Exception e) {
            LogUtils.printAndSendExceptionToServer(e);
            LogUtils.d(getClass().toString(), e.toString());
        }
        return null;
	}
}
