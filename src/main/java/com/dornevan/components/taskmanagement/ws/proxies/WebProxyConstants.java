/*
 * Holds the service path used to fetch a user device's last location.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

public class WebProxyConstants {
	
	//LOCATION 
	public static String srvLastPositionGet = "/quatenus10/QDats/SrvLocationGet.svc/GetUserDeviceLastLocation";

}
