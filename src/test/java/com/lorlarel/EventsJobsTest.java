/*
 * Checks that two actions reach the StubServer's comm side as events: an SOS sent by
 * QuatenusSosWriter, and a task status change sent through IStatusChangeEventManager. setUp logs
 * ana in through UserStatesJobsTest.loggedIn and points the comm server address and port in the
 * preferences at the stub server. Each test then settles the app and reads the events the server
 * recorded, one field map per event. The status change test also counts the local event store
 * before and after, and expects one new stored event marked as sent.
 */
package com.lorlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.dornevan.components.taskmanagement.dos.TaskStatus;
import com.dornevan.components.taskmanagement.managers.interfaces.IStatusChangeEventManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.pelsavan.dos.Event;
import com.pelsavan.interfaces.db.IEventsDB;
import com.talvovik.dal.QuatenusSosInfo;
import com.talvovik.web.writers.QuatenusSosWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Events to the comm server: SOS (J23) and task status changes (J26), with ana logged in. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        app = RuntimeEnvironment.getApplication();
        // Uses the same values as ana's login in the other tests: user 7 and company 3.
        UserStatesJobsTest.loggedIn(app, server, 7, "ana", 3);
        // The comm server the login reads from the server settings.
        ApplicationPreferences.getInstance(app).setUrlCommunicationServer(server.getCommServer())
                .setCommunicationPort(String.valueOf(server.getCommPort())).save();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sosSendsThePositionAsEvent2() throws Exception {
        QuatenusSosInfo sos = new QuatenusSosInfo();
        Location location = new Location("gps");
        location.setLatitude(38.7223);
        location.setLongitude(-9.1393);
        sos.setDeviceLocation(location);
        // One Location serves as both the device's and the phone's position.
        sos.setMyLocation(location);
        // The IMEI comes back as the event's id field.
        sos.setImei("356938035643809");
        sos.setSatellites(7);
        new QuatenusSosWriter().lauchSOS(app, ApplicationPreferences.getInstance(app), sos);
        // Lets the send finish before the recorded events are read.
        AppStart.settle();

        List<Map<String, String>> events = server.getCommEvents();
        // Exactly one event is expected; the whole list is the failure message.
        assertEquals(events.toString(), 1, events.size());
        Map<String, String> event = events.get(0);
        assertEquals("356938035643809", event.get("id"));
        // re carries the event code, which is 2 for an SOS.
        assertEquals("2", event.get("re"));
        // Coordinates come back as text, so they are parsed and compared within 1e-6.
        assertEquals(38.7223, Double.parseDouble(event.get("lat")), 1e-6);
        assertEquals(-9.1393, Double.parseDouble(event.get("lon")), 1e-6);
        // s carries the satellite count set above.
        assertEquals("7", event.get("s"));
    }

    @Test
    public void statusChangeIsRelayedToTheCommServerAndStored() throws Exception {
        TaskStatus closed = (TaskStatus) TaskStatus.from(TaskStatus.CLOSED);
        // A GPS fix, which the relay puts on the event.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.1579);
        fix.setLongitude(-8.6291);
        // Stamped with the current time, so the fix is recent when the relay reads it.
        fix.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        IEventsDB eventsDB = ServiceFactory.getInstance().getService(IEventsDB.class, app);
        // Counted before the send, so only the one new stored event is checked.
        int before = eventsDB.getAll().size();
        // The single entry task=42 must appear both as an event field and as the stored extra
        // data.
        Map<String, String> changes = new LinkedHashMap<>();
        changes.put("task", "42");
        ServiceFactory.getInstance().getService(IStatusChangeEventManager.class).sendStatusChangeNotification(closed, changes, app);
        AppStart.settle();

        List<Map<String, String>> events = server.getCommEvents();
        assertEquals(events.toString(), 1, events.size());
        // re carries the closed status's event code.
        assertEquals(closed.getQuatenusEventCode(), events.get(0).get("re"));
        assertEquals("42", events.get(0).get("task"));
        assertEquals(41.1579, Double.parseDouble(events.get(0).get("lat")), 1e-6);
        assertEquals(-8.6291, Double.parseDouble(events.get(0).get("lon")), 1e-6);
        List<Event> stored = eventsDB.getAll();
        assertEquals(before + 1, stored.size());
        Event last = stored.get(stored.size() - 1);
        // The stored event number is that same code parsed to an int.
        assertEquals(Integer.parseInt(closed.getQuatenusEventCode()), last.getEventNumber());
        // The changes map is stored as key=value text.
        assertEquals("task=42", last.getExtraData());
        // The stored event is marked as sent and nothing unsent remains.
        assertTrue(last.isSent());
        assertTrue(eventsDB.getUnsentEvents().isEmpty());
    }
}
