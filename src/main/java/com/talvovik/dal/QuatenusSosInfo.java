/*
 * Carries the data for one SOS report (two locations, an IMEI string and a satellite count) and
 * flattens it into a string map with buildSOSEvent. The setters must run first. deviceLocation
 * must be non-null by then, since its coordinates, speed and bearing are read without a check.
 * myLocation is optional: any failure while reading it is caught.
 */
package com.talvovik.dal;

import android.content.Context;
import android.location.Location;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.DateUtils;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.LocalizedNumber;

import java.util.HashMap;
import java.util.Map;

public class QuatenusSosInfo {
	private Location myLocation;
	private Location deviceLocation;
	private String imei;
	private int satellites;
	
	public Location getMyLocation() {
		return myLocation;
	}
	public void setMyLocation(Location myLocation) {
		this.myLocation = myLocation;
	}
	public Location getDeviceLocation() {
		return deviceLocation;
	}
	public void setDeviceLocation(Location deviceLocation) {
		this.deviceLocation = deviceLocation;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public int getSatellites() {
		return satellites;
	}
	public void setSatellites(int satellites) {
		this.satellites = satellites;
	}
	/**
	 * Fixed at 2 and written under the "re" key.
	 */
	public int getEventNumber() {
		return 2;
	}
	
	/* Builds the SOS event fields: id, re, lat, lon, time, sp, hd, f, s, tz, n */
	public  Map<String, String> buildSOSEvent (Context context) {
		 Map<String, String> event = new HashMap<String, String>();	 
		 event.put("id", getImei());
		 event.put("re", String.valueOf(getEventNumber()));
		 //latitude
		 String latitudeText = LocalizedNumber.getInstance().writerFormat(getDeviceLocation().getLatitude(),6);
		 String longitudeText = LocalizedNumber.getInstance().writerFormat(getDeviceLocation().getLongitude(),6);
		 
		 // If a formatted coordinate comes back as "0", it becomes "0.0", so a zero latitude is
		 // still written as a decimal.
		 latitudeText = (latitudeText.equals("0")?"0.0":latitudeText);
		 longitudeText = (longitudeText.equals("0")?"0.0":longitudeText);

		 event.put("lat", latitudeText);
		 //longitude
		 event.put("lon", longitudeText);
		 // Replaces the space between date and time with "T", giving an ISO 8601 style timestamp;
		 // "tz" below labels it UTC.
		 event.put("time", DateUtils.getDateOnUTC().replace(" ", "T"));

		 String speedText = LocalizedNumber.getInstance().writerFormat(getDeviceLocation().getSpeed()==0?0:getDeviceLocation().getSpeed(),6);
		 String bearingText = LocalizedNumber.getInstance().writerFormat(getDeviceLocation().getBearing()==0?0:getDeviceLocation().getBearing(), 6);
		 
		 event.put("sp",speedText);
		 event.put("hd",bearingText);
		 event.put("f", "1");
		 event.put("s", String.valueOf(getSatellites()));
		 event.put("tz", "UTC");
		 
		String user = ApplicationPreferences.getInstance(context).getUserName();
		String phone = DeviceUtils.getDevicePhoneNumber(context);
		 
		 String userData = String.format("User:%s Phone:%s", user, phone);
		 
		 // These defaults survive only if the try block fails. In that case the position suffix is
		 // never appended, and "n" holds just the user and phone text.
		 String myLat = "0.0";
		 String myLon = "0.0";
		 try {
					myLat = LocalizedNumber.getInstance().writerFormat(getMyLocation().getLatitude(),6);
					myLon = LocalizedNumber.getInstance().writerFormat(getMyLocation().getLongitude(),6);
					myLon = (myLon.equals("0")?"0.0":myLon);
					myLat = (myLat.equals("0")?"0.0":myLat);
					// The suffix is appended only after both coordinates have been formatted, so
					// "n" carries either both values or neither.
					userData = userData + String.format(" Mobile Device Positon: Lat:%s Lon:%s", myLat, myLon);
		 } catch (Exception ex){
		 }
		 
		 event.put("n", userData);
		 
		 return event;
	 }

}
