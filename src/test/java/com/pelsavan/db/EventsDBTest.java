/*
 * Stores two events in the events database, one pending and one already sent, and checks that only
 * the pending one is listed as unsent, with its number, extra data and sent flag read back. It
 * then marks that row sent through an update on its local id, so nothing stays pending while both
 * rows remain.
 */
package com.pelsavan.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dornevan.servicefactory.ServiceFactory;
import com.pelsavan.dos.Event;
import com.pelsavan.interfaces.db.IEventsDB;
import com.pelsavan.servicepopulator.ServicePopulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsDBTest {

    @Test
    public void eventRelayerDbKeepsUnsentEventsUntilMarkedSent() {
        Context context = RuntimeEnvironment.getApplication();
        ServicePopulator.populate();
        IEventsDB eventsDB = ServiceFactory.getInstance().getService(IEventsDB.class, context);

        Event unsent = new Event();
        unsent.setEventNumber(303);
        unsent.setEventDate(1_700_000_000_000L);
        unsent.setExtraData("task=7");
        Event sent = new Event();
        sent.setEventNumber(306);
        sent.setSent(true);

        long id = eventsDB.insert(unsent);
        assertTrue(id > 0);
        // This event is stored already marked sent, so getUnsentEvents must leave it out.
        assertTrue(eventsDB.insert(sent) > 0);
        // The inserts must have created the database file under this name.
        assertTrue(context.getDatabasePath("event_relayer.db").exists());

        List<Event> pending = eventsDB.getUnsentEvents();
        assertEquals(1, pending.size());
        assertEquals(303, pending.get(0).getEventNumber());
        assertEquals("task=7", pending.get(0).getExtraData());
        assertFalse(pending.get(0).isSent());

        unsent.setLocalId(id);
        unsent.setSent(true);
        // The selection matches the row on the LOCAL_ID column, using the id that insert returned.
        assertTrue(eventsDB.update(unsent, EventsDB.EventsColumnNames.LOCAL_ID + " = ?", new String[]{String.valueOf(id)}));
        assertTrue(eventsDB.getUnsentEvents().isEmpty());
        // Marking the event sent keeps its row, so both inserted events are still there.
        assertEquals(2, eventsDB.getAll().size());
    }
}
