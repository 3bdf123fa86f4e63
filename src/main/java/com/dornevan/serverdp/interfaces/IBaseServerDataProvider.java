/*
 * Lets callers read a server URL and port, both returned as strings.
 */
package com.dornevan.serverdp.interfaces;

public interface IBaseServerDataProvider {
	String getServerPort();
	String getServerURL();
}
