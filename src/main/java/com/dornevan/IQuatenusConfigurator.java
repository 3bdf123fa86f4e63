package com.dornevan;

import android.app.Activity;

/**
 * Opens the application's configuration from a menu. Registered in ServiceFactory under this
 * interface.
 */
public interface IQuatenusConfigurator {

    void configApplication(Activity mainActivity);
}
