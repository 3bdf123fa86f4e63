/*
 * Records events locally and relays them to a communication server. sendEvent stamps an event with
 * the current location and time, inserts it through IEventsDB, then sends it and, if that works,
 * retries every unsent stored event via sendBackLog. A successful send marks the row sent. A
 * failed one logs the event and stores a RelayingError with the relayer's result. startListeners
 * and stopListeners register and remove one shared location listener, so they must be called on
 * the same instance to pair up.
 */
package com.pelsavan;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.system.Logger;
import com.dornevan.utils.GeoUtils;
import com.pelsavan.db.EventsDB.EventsColumnNames;
import com.pelsavan.dos.Event;
import com.pelsavan.dos.RelayingError;
import com.pelsavan.interfaces.IEventRelayer;
import com.pelsavan.interfaces.db.IEventsDB;
import com.pelsavan.interfaces.manager.ICommServerRelayer;
import com.pelsavan.interfaces.manager.IRelayingErrorManager;
import com.pelsavan.listeners.EventRelayerLocationListener;
import com.pelsavan.servicepopulator.ServicePopulator;

import java.util.Calendar;
import java.util.List;

public class EventRelayer implements IEventRelayer {
	private final EventRelayerLocationListener eventRelayerLocationListener = new EventRelayerLocationListener();

	public EventRelayer(Context applicationContext) {
	}

	@Override
	public boolean sendEvent(Event event, Context context) {

		// Services are populated lazily, before the first lookup through ServiceFactory below.
		if (!ServicePopulator.isPopulated()) {
			ServicePopulator.populate();
		}

		boolean success = true;

		// If no location fix is obtained here, success turns false: the event is still stored, but
		// it is not sent now and waits for a later backlog run.
		success &= setPositionOnEvent(event, context);

		setEventDate(event, context);

		IEventsDB eventsDB = ServiceFactory.getInstance().getService(
				IEventsDB.class, context);

		// An id of -1 is treated as a failed insert; otherwise the id becomes the event's localId,
		// which the later sent-update matches on.
		long id = eventsDB.insert(event);

		if (id != -1) {

			event.setLocalId(id);

			if (success) {
				success &= sendEventToServer(event, context);
			}

			// The backlog runs only after this event was sent, so it does not pick this event up
			// again: its row has already been updated to sent.
			if (success) {
				success &= sendBackLog(context);
			}

		} else {
			success = false;
		}

		return success;
	}

	private boolean sendEventToServer(Event event, Context context) {

		boolean wasSuccesful = true;

		ICommServerRelayer commServerRelayer = ServiceFactory.getInstance()
				.getService(ICommServerRelayer.class, context);

		// The row is rewritten only on success, and lastSentDate is kept in whole seconds, e.g.
		// 90500 ms becomes 90.
		wasSuccesful = commServerRelayer.sendEventToCommServer(event, context);

		if (wasSuccesful) {
			event.setSent(true);
			event.setLastSentDate(Calendar.getInstance().getTimeInMillis()
					/ 1000L);

			// Matches the single row whose local_id equals the event's, with the id bound as a
			// query argument.
			String whereClause = String.format("%s = ?",
					EventsColumnNames.LOCAL_ID);

			String whereArgs[] = { String.valueOf(event.getLocalId()) };

			IEventsDB eventsDB = ServiceFactory.getInstance().getService(
					IEventsDB.class, context);

			eventsDB.update(event, whereClause, whereArgs);
		} else {
			Logger.Log(String.format("Couldn't send event: %s",
					event.toString()), 4);

			// The error keeps the relayer's result text next to a string snapshot of the event.
			RelayingError relayingError = new RelayingError(event,
					commServerRelayer.getResult());

			IRelayingErrorManager errorManager = ServiceFactory.getInstance()
					.getService(IRelayingErrorManager.class, context);

			errorManager.insert(relayingError);
		}

		return wasSuccesful;
	}

	@Override
	public boolean sendBackLog(Context context) {

		boolean success = true;
		IEventsDB eventsDB = ServiceFactory.getInstance().getService(
				IEventsDB.class, context);
		List<Event> events = eventsDB.getUnsentEvents();

		if (events != null && events.size() > 0) {
			for (Event event : events) {

				// An event counts as positioned only when both coordinates are nonzero; otherwise
				// a location is looked up, and if setPositionOnEvent returns false the event is
				// skipped without changing the result.
				boolean eventSuccesful = event.getLatitude() != 0.0
						&& event.getLongitude() != 0.0;

				if (!eventSuccesful) {
					eventSuccesful = setPositionOnEvent(event, context);
				}

				if (eventSuccesful) {
					success &= sendEventToServer(event, context);
				}

				// The first failed send stops the loop, leaving the remaining events unsent for
				// the next run.
				if (!success) {
					break;
				}
			}
		}

		return success;
	}

	// Fills in the current location only for events without a position;
	// returns true only when a position was set here.
	private boolean setPositionOnEvent(Event event, Context context) {
		boolean success = false;

		if (event.getLatitude() == 0.0
				&& event.getLongitude() == 0.0) {
			LocationManager locManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			if (locManager != null) {
				Location location = GeoUtils.getMyLocation(locManager, true);
				success = location != null;
				if (location != null) {
					event.setLatitude(location.getLatitude());
					event.setLongitude(location.getLongitude());
				}
			}
		}

		return success;
	}

	private void setEventDate(Event event, Context context) {
		// eventDate is in milliseconds, unlike lastSentDate, which is in seconds.
		event.setEventDate(System.currentTimeMillis());
	}

	@Override
	public void startListeners(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager != null) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) // GpsStatus APIs throw from Android 12
				locationManager.addGpsStatusListener(eventRelayerLocationListener);

			// Both providers report at most every 15000 ms with no minimum distance, to the same
			// listener that stopListeners removes.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 15000L,
					0.0f, eventRelayerLocationListener);

			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 15000L,
					0.0f, eventRelayerLocationListener);
		}
	}

	@Override
	public void stopListeners(Context context) {

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager != null) {

			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S)
				locationManager.removeGpsStatusListener(eventRelayerLocationListener);

			locationManager.removeUpdates(eventRelayerLocationListener);
		}
	}
}
