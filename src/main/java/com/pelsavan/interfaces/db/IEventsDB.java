/*
 * Event storage based on IBaseDB, with a query for events not yet sent.
 */
package com.pelsavan.interfaces.db;

import com.dornevan.basedb.interfaces.IBaseDB;
import com.pelsavan.dos.Event;

import java.util.List;

public interface IEventsDB extends IBaseDB<Event> {
    List<Event> getUnsentEvents();
}
