package com.dornevan.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The titles of the open screens, most recent last. Screens push their title when created and pop
 * it when destroyed; the title bar shows the most recent one.
 */
public final class TitleStack {

    private static final List<String> titles = new ArrayList<>();

    private TitleStack() {
    }

    public static synchronized void push(String title) {
        titles.add(title != null ? title : "");
    }

    /** Removes the most recent entry equal to title; nothing happens when there is none. */
    public static synchronized void pop(String title) {
        String key = title != null ? title : "";
        for (int i = titles.size() - 1; i >= 0; i--) {
            if (titles.get(i).equals(key)) {
                titles.remove(i);
                return;
            }
        }
    }

    /** The most recent title, or an empty string. */
    public static synchronized String getCurrentTitle() {
        return titles.isEmpty() ? "" : titles.get(titles.size() - 1);
    }

    public static synchronized void clear() {
        titles.clear();
    }
}
