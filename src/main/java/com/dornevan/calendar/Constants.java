/*
 * Broadcast action names and millisecond intervals that calendar list rows use to cycle their
 * content or stop listening.
 */
package com.dornevan.calendar;

public class Constants {
    public static final String QCAL_SWITCH_BROADCAST = "com.dornevan.calendar.switch_broadcast";
    public static final String QCAL_INVALIDATE_BROADCAST = "com.dornevan.calendar.invalidate_broadcast";
    public static final long QCAL_MIN_SWITCH_INTERVAL = 4000;
    public static final long QCAL_SWITCH_INTERVAL = 5000;
}
