/*
 * Declares nothing of its own; it only inherits the URL and port getters.
 */
package com.dornevan.serverdp.interfaces;

public interface ICommServerDataProvider extends IBaseServerDataProvider{

}
