package com.dornevan.components.taskmanagement.managers;

import android.content.Context;
import android.content.Intent;

import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.managers.interfaces.IStatusChangeEventManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.system.ProcessSnooper;
import com.dornevan.utils.IntentUtils;
import com.pelsavan.dos.Event;
import com.pelsavan.interfaces.IEventRelayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public  class StatusChangeEventManager implements IStatusChangeEventManager {
	
	private static final String TRACKER_APP_NAME = "com.sinfic.quatenus.qmxat";
	private static final String QUATENUS_INTENT = "com.sinfic.quatenus.qmxat.action.QUATENUS_EVENT";

	/**
	 * Chooses the delivery route by whether the tracker app or its service is running: a direct
	 * broadcast if it is, the PELSAVAN relayer if it is not.
	 */
	@Override
	public void sendStatusChangeNotification(Status pNewStatus, Map<String, String> taskIds, Context context)
	{
		
		/*
		 * Quatenus track service will receive the event from the inner intent.
		 * If it is not running, the event will be captured by PELSAVAN and sent by the web service.
		 */
		
		boolean isAppRunning = ProcessSnooper.isServiceRunning(TRACKER_APP_NAME, context) || ProcessSnooper.isApplicationRunning(TRACKER_APP_NAME, context);
		if(!isAppRunning)
		{		
			//Build the parameter string
			StringBuffer params = new StringBuffer();
			for(String key : taskIds.keySet())
			{
				// Builds a query-style string such as "a=1&b=2". Pair order follows the map's
				// iteration order.
				params.append(String.format("%s=%s&", key, taskIds.get(key)));
			}
			// Removes the trailing '&'. An empty map leaves an empty string, and the guard avoids
			// deleting from it.
			if(params.length() > 0) params.deleteCharAt(params.length() - 1);
			Event pelsavanEvent = new Event();
			// Integer.valueOf throws NumberFormatException if the status event code is not a
			// decimal integer.
			pelsavanEvent.setEventNumber(Integer.valueOf(pNewStatus.getQuatenusEventCode()));
			pelsavanEvent.setExtraData(params.toString());
			pelsavanEvent.setUserID(String.valueOf(ApplicationPreferences.getInstance().getUserId()));
			
			IEventRelayer eventRelayer = ServiceFactory.getInstance().getService(IEventRelayer.class, context);
			// If no relayer service is available, the event is not sent anywhere.
			if(eventRelayer != null)
			{
				eventRelayer.sendEvent(pelsavanEvent, context);
			}
		}
		else
		{
			List<String> keyValueStrings = new ArrayList<String>();
			for(String key : taskIds.keySet())
			{
				keyValueStrings.add(String.format("%s=%s", key, taskIds.get(key)));
			}
			
			// On this route, pairs travel as a String[] of "key=value" entries rather than one
			// joined string.
			String[] params = keyValueStrings.toArray(new String[keyValueStrings.size()]);

			Intent innerIntent = new Intent(QUATENUS_INTENT);
			innerIntent.putExtra(Intent.EXTRA_UID, Integer.valueOf(pNewStatus.getQuatenusEventCode()));
			innerIntent.putExtra(Intent.EXTRA_TEXT, params);
			
			IntentUtils.sendImplicitBroadcast(context, innerIntent);
		}
		
	}	
	
}
