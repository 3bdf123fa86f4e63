/*
 * Base for factories that build objects on request. getInstance calls the subclass's
 * createInstance and, while caching is on, which is the default, keeps the first non-null result
 * and returns it for later calls whatever arguments they pass. A null result is not cached, so the
 * next call tries again; with caching off every call builds anew.
 */
package com.dornevan.servicefactory;

public abstract class BaseInstantiator<BaseObjectType, ObjectType extends BaseObjectType>
		implements IInstantiator
{
    protected Class<ObjectType> objectType;
    protected boolean isCacheable = true;
    protected BaseObjectType cache;

    public BaseInstantiator(Class<ObjectType> objectType) {
        this.objectType = objectType;
    }

    @Override
    public void setCacheable(boolean isCacheable) {
        this.isCacheable = isCacheable;
    }

    @Override
    public final BaseObjectType getInstance(Object... args) {
        if (!isCacheable || cache == null) {
            BaseObjectType objectToReturn = createInstance(args);
            if (isCacheable) { cache = objectToReturn; }
            return objectToReturn;
        }
        return cache;
    }

    protected abstract BaseObjectType createInstance(Object... args);
}
