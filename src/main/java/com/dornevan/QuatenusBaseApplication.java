package com.dornevan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.IInstantiator;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.DeviceUtils;

/**
 * Base class of the application object. It keeps a static handle to the running instance so code
 * without a Context (data objects, SOAP builders, preferences) can reach the application context.
 * On create it registers the application's meta-properties in the ServiceFactory and, when the
 * installed version code differs from the one seen on the previous start, calls
 * {@link #onUpdate(long, long)}.
 */
public class QuatenusBaseApplication extends Application {

    private static final String VERSION_PREFERENCES = "quatenus_base_application";
    private static final String KEY_LAST_VERSION_CODE = "last_version_code";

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

    /**
     * Instantiator of the application's {@link IApplicationMetaProperties}; null (the default)
     * registers none.
     */
    protected IInstantiator getApplicationMetaPropertiesService() {
        return null;
    }

    /**
     * Instantiator of the application's {@link IContextApplicationMetaProperties}; null means the
     * object built by {@link #getApplicationMetaPropertiesService()} serves both.
     */
    protected IInstantiator getContextApplicationMetaPropertiesService() {
        return null;
    }

    /**
     * Called from onCreate when the version code differs from the one stored on the previous
     * start. oldVersion is 0 for an install made before the version was kept.
     */
    protected void onUpdate(long oldVersion, long newVersion) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IInstantiator metaProperties = getApplicationMetaPropertiesService();
        if (metaProperties != null) {
            ServiceFactory.getInstance().addService(IApplicationMetaProperties.class, metaProperties);
        }
        IInstantiator contextMetaProperties = getContextApplicationMetaPropertiesService();
        if (contextMetaProperties == null) {
            contextMetaProperties = metaProperties;
        }
        if (contextMetaProperties != null) {
            ServiceFactory.getInstance().addService(IContextApplicationMetaProperties.class, contextMetaProperties);
        }

        checkVersion();
    }

    /**
     * Compares the installed version code with the stored one, runs onUpdate when they differ and
     * then stores the installed one, so each upgrade runs the hook once. With no stored version, an
     * install that already has a user (made before the version was kept) is updated from version
     * 0, while a fresh install only stores its version.
     */
    private void checkVersion() {
        long newVersion = DeviceUtils.getPackageVersion(this, getPackageName());
        if (newVersion < 0) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
        boolean hasStoredVersion = preferences.contains(KEY_LAST_VERSION_CODE);
        long oldVersion = preferences.getLong(KEY_LAST_VERSION_CODE, 0);
        if (oldVersion != newVersion) {
            if (hasStoredVersion || !TextUtils.isEmpty(ApplicationPreferences.getInstance(this).getUserName())) {
                onUpdate(oldVersion, newVersion);
            }
            preferences.edit().putLong(KEY_LAST_VERSION_CODE, newVersion).apply();
        }
    }
}
