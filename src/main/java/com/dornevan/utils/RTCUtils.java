package com.dornevan.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the device's hardware clock (RTC), which the user cannot change from the settings, so a
 * date set by hand can be detected. The reading is made on a background thread and passed to the
 * listener in milliseconds since the epoch, or 0 when the clock cannot be read.
 */
public class RTCUtils {

    public interface RTCUtilsListener {
        void onRTCReaded(long rtc_time);
    }

    private static final String RTC_SINCE_EPOCH = "/sys/class/rtc/rtc0/since_epoch";

    private final RTCUtilsListener listener;

    public RTCUtils(RTCUtilsListener listener) {
        this.listener = listener;
    }

    public void read() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = readSinceEpochMillis();
                if (listener != null) {
                    listener.onRTCReaded(time);
                }
            }
        }, "RTCUtils").start();
    }

    static long readSinceEpochMillis() {
        File file = new File(RTC_SINCE_EPOCH);
        if (!file.canRead()) {
            return 0;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            if (line == null) {
                return 0;
            }
            return Long.parseLong(line.trim()) * 1000L;
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }
}
