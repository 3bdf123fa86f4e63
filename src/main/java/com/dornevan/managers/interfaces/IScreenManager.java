package com.dornevan.managers.interfaces;

/**
 * Screen service, registered in ServiceFactory and created with a Context.
 */
public interface IScreenManager {
}
