package com.dornevan;

import android.app.Application;

/**
 * Base class of the application object. It keeps a static handle to the running instance so code
 * without a Context (data objects, SOAP builders, preferences) can reach the application context.
 */
public class QuatenusBaseApplication extends Application {

    private static volatile QuatenusBaseApplication instance;

    /**
     * The handle is set on construction, so it is available as soon as the framework has created
     * the application, before onCreate runs.
     */
    public QuatenusBaseApplication() {
        super();
        instance = this;
    }

    /**
     * Returns the running application, or null when no QuatenusBaseApplication has been created in
     * this process (for example, in a test that uses another Application class).
     */
    public static QuatenusBaseApplication get() {
        return instance;
    }
}
