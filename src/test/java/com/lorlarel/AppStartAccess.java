package com.lorlarel;

/** Opens AppStart's package-private start helpers to tests of other packages. */
public final class AppStartAccess {
    private AppStartAccess() {
    }

    /** Starts the app against the server and logs the user in, as StartTest does. */
    public static android.app.Activity launchAndLogin(String serverUrl, String user, String password) throws Exception {
        return AppStart.login(AppStart.launch(serverUrl), user, password);
    }

    /** Opens the activity of the intent and every screen it goes on to; returns the one that stays. */
    public static android.app.Activity follow(android.content.Intent intent) throws Exception {
        return AppStart.follow(intent);
    }

    /** The visible texts and controls of the screen, one a line. */
    public static String screen(android.app.Activity activity) {
        return AppStart.screen(activity);
    }

    /** The phone is on Wi-Fi, as the syncs want. */
    public static void onWifi(android.app.Application app) {
        AppStart.onWifi(app);
    }
}
