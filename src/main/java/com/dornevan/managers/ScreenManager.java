package com.dornevan.managers;

import android.content.Context;

import com.dornevan.managers.interfaces.IScreenManager;

/**
 * IScreenManager service. Built by ContextInstantiator, so it needs the public Context
 * constructor.
 */
public class ScreenManager implements IScreenManager {

    private final Context context;

    public ScreenManager(Context context) {
        this.context = context;
    }
}
