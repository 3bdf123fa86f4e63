/*
 * Contract for filling a QuatenusSosInfo using a context and a location manager.
 */
package com.talvovik.dal;

import android.content.Context;
import android.location.LocationManager;

public interface IQuatenusSosInfoLoader {
	public void loader(Context context, QuatenusSosInfo info, LocationManager locationManager);
}
