/*
 * Contract for object creators that ServiceFactory looks up by type.
 */
package com.dornevan.servicefactory;

public interface IInstantiator {
    void setCacheable(boolean isCacheable);

    <BaseObjectType> BaseObjectType getInstance(Object... args);
}
