/*
 * Hands out the one object given at construction, cast to whatever type the caller expects;
 * arguments are ignored and caching cannot be turned off.
 */
package com.dornevan.servicefactory;

public class SingletonInstantiator<BaseObjectType, ObjectType extends BaseObjectType>
        implements IInstantiator{
    protected ObjectType object;

    public SingletonInstantiator(ObjectType object) {
        this.object = object;
    }

    @Override
    public void setCacheable(boolean isCacheable) {
        // noop
    }

    @Override
    public <T> T getInstance(Object... args) {
        return (T) object;
    }
}
