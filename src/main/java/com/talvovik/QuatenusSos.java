/*
 * Raises an SOS alert that sends itself unless the user cancels it within 10 seconds. panic stores
 * the context and loader, starts location updates, and shows a dialog whose button or back key
 * calls dismissSOS, which sets a shared flag. A delayed runnable checks that flag and, if it is
 * still unset, closes the dialog and calls sendSOS. sendSOS starts a thread that has the loader
 * fill a QuatenusSosInfo, passes it to QuatenusSosWriter, and then stops the location updates.
 */
package com.talvovik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.talvovik.dal.IQuatenusSosInfoLoader;
import com.talvovik.dal.QuatenusSosInfo;
import com.talvovik.web.writers.QuatenusSosWriter;

public class QuatenusSos {
	
	/**
	 * Written by dismissSOS and read once by the delayed runnable in panic. It is reset at the
	 * start of each alert.
	 */
	private boolean dismissSOS = false;
	private Context context;
	private LocationManager locMgr = null;
	private IQuatenusSosInfoLoader infoLoader;
	private AlertDialog alertDialog = null;
	
	public void panic (Context myContext, IQuatenusSosInfoLoader infoLoader) {
		this.context = myContext;
		this.infoLoader = infoLoader;
		locMgr  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Must come after locMgr is assigned, because startListeners calls locMgr without a null
		// check.
		startListeners();
	
		// Clears a dismissal left over from an earlier alert, so it can't suppress this one.
		dismissSOS = false;
	
		alertDialog = new AlertDialog.Builder(context, R.style.dialog_style).create();
		
		IApplicationMetaProperties metaProperties =
				ServiceFactory.getInstance().getService(IApplicationMetaProperties.class, context);
		
		alertDialog.setTitle(metaProperties.getApplicationName());
		alertDialog.setMessage(myContext.getResources().getString(R.string.sos_message));
		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,myContext.getResources().getString(R.string.sos_dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dismissSOS();
				dialog.dismiss();
			}
		});
		
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						dismissSOS();
				// Returning false leaves the key unconsumed, so the dialog still handles back the
				// default way after the flag is set.
				return false;
			}
		});
		
		// Sends the SOS automatically unless it was dismissed within 10 seconds
		new Handler().postDelayed(new Runnable(){
			public void run() {
				// The flag is the only gate on sending. Any exception from closing the dialog is
				// swallowed, so sendSOS still runs.
				if (!dismissSOS) {
					try {alertDialog.dismiss();} catch(Exception ex){}
					sendSOS();
				} 
			}
		}, 10000);
		
		alertDialog.show();
	}
	
	protected void sendSOS () {
		// The loader and the writer run on their own thread, not on the thread whose Handler fired
		// the timer.
		Thread t = new Thread(sendRealSOSMessage, "sendSOSThread");
		t.start();
	}
	
	private Runnable sendRealSOSMessage = new Runnable() {
		public void run() {
			
			QuatenusSosInfo info = new QuatenusSosInfo();
			infoLoader.loader(context, info, locMgr);

	        QuatenusSosWriter writer = new QuatenusSosWriter();
	        writer.lauchSOS(context, ApplicationPreferences.getInstance(context), info);
			// Updates are stopped only after the writer returns, so the location providers stay
			// requested while the loader reads through locMgr.
			stopListeners();
		}
	};
	
	protected void dismissSOS () {
		dismissSOS = true;
		stopListeners();
		Toast.makeText(context, R.string.main_sos_dismissed, Toast.LENGTH_LONG).show();
	}
	
	LocationListener onLocationChange = new LocationListener() {
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		public void onProviderEnabled(String provider) {
		}
		
		public void onProviderDisabled(String provider) {
		}
		
		public void onLocationChanged(Location location) {	
		}
	};
	
	/**
	 * Reached from both the dismiss path and the send path. The null checks cover a call made
	 * before panic has assigned locMgr.
	 */
	protected void stopListeners() {
		if (locMgr != null) {
			if (onLocationChange != null)
				locMgr.removeUpdates(onLocationChange);					
		}
	}

	
	private void startListeners() {
	  // Each provider is requested only if the device lists it. Updates are asked for at most
	  // every 1000 ms or every 1 m moved, and they go to onLocationChange, whose callbacks are all
	  // empty.
	  if (locMgr.getAllProviders().contains(LocationManager.GPS_PROVIDER))
		  locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, onLocationChange);
	  if (locMgr.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
		  locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, onLocationChange);
	}

}
