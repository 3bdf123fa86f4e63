package com.dornevan;

import android.graphics.drawable.Drawable;
import android.os.Handler;

/**
 * Application-level properties that shared modules read from the hosting application: names,
 * screens, theme, and licensing and country details. Registered in ServiceFactory under this
 * interface.
 */
public interface IApplicationMetaProperties {

    /** Activity opened by the home action. */
    Class<?> getHomeClass();

    /** Activity used to sign in. */
    Class<?> getLoginClass();

    String getApplicationName();

    /** Short name; also sent to the server as the application tag. */
    String getSmallApplicationName();

    String getApplicationPackageName();

    String getSupportEmail();

    Drawable getTopMenuLogo();

    Drawable getApplictionSplashImage();

    boolean isModuleInstalled(int packageId);

    String getThemeSuffix();

    int getApplicationTheme();

    int getApplicationThemeDialog();

    int getMenuLayout();

    /** Whether long operations such as synchronizations may run on a non-Wi-Fi connection. */
    boolean canPerformLongOperationWithoutWifi();

    Object getApplicationPreferences();

    /** Handler on which broadcast receivers run; null means the main thread. */
    Handler getApplicationBroadcastHandler();

    void setGlobalMessage(Boolean status);

    void showGlobalMessage(String message);

    void changeCurrentDeviceSync(int sync);

    String getUnlicensedMessageByCountry(String country);

    String getUnlicensedNumberByCountry(String country);

    String getCurrentCountryIso3166();

    void setCurrentCountryIso3166(String country);

    boolean isCountryManegedByPartner(String country);
}
