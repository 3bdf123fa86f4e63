/*
 * Records the time of the last write and the time each table was last read, so callers can ask
 * whether a table must be read again. A single shared instance is created lazily; registerWrite
 * stamps one write time for all tables, and needsRead is true for a table never read or removed by
 * unregisterRead.
 */
package com.dornevan.components.taskmanagement.db;

import com.dornevan.preferences.ApplicationPreferences;

import java.util.HashMap;
import java.util.Map;

public class QuatenusDatabaseActivityLogger {
	private static volatile QuatenusDatabaseActivityLogger instance;
	
	public static QuatenusDatabaseActivityLogger getInstance() {
		if (instance == null) {
			synchronized (ApplicationPreferences.class) {
				if (instance == null) {
					instance = new QuatenusDatabaseActivityLogger();
				}
			}
		}
		
		return instance;
	}
	
	private long lastWriteAction;
	private Map<String, Long> lastReadAction = new HashMap<String, Long>();
	
	public synchronized void registerWrite() {
		lastWriteAction = System.currentTimeMillis();
	}
	
	public synchronized void registerRead(String table) {
		lastReadAction.put(table, System.currentTimeMillis());
	}
	
	public synchronized boolean needsRead(String table) {
		if (lastReadAction.containsKey(table)) {
			// Stale unless the read came strictly after the last write: a read at 2000 with a
			// write at 1500 returns false, equal times return true.
			return lastWriteAction < lastReadAction.get(table) ? false : true;
		} else {
			return true;
		}
	}
	
	public synchronized void unregisterRead(String table) {
		if (lastReadAction.containsKey(table)) {
			lastReadAction.remove(table);
		}
	}
}
