package com.lorlarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.ContentProvider;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.dornevan.preferences.ApplicationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The app's start under Robolectric, its host here (README: "Start the app"). It does Android's part
 * and no more: starts the replacement web server of stubs/server on 127.0.0.1, points the app's
 * server setting at it, lets Robolectric create the Application from the manifest, sets up the
 * manifest's content providers and WorkManager, starts the launcher activity and prints what each
 * screen shows. With -Duser=... -Dpassword=... it types them into the login screen and submits.
 * Run through surefire, but not part of the test suite (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Paths.get(System.getProperty("data", "stubs/server/data.xml")), 0, 0);
        try {
            Activity activity = launch(server.getUrl());
            String user = System.getProperty("user");
            if (user != null && activity != null) {
                login(activity, user, System.getProperty("password", ""));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Android's part of a first start against the given server: settings, WorkManager, the
     * manifest's providers, the permissions the user grants, then the launcher activity and every
     * screen it opens. Returns the screen that stays.
     */
    static Activity launch(String serverUrl) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ApplicationPreferences.getInstance(app).setUrl(serverUrl).save();
        try {
            WorkManager.initialize(app, new Configuration.Builder()
                    .setDefaultProcessName(app.getPackageName()).build());
        } catch (IllegalStateException alreadyInThisProcess) {
            // WorkManager is one per process: an earlier start in this JVM set it up.
        }
        setUpProviders(app);
        // The user grants what the app asks for at its first start.
        PackageInfo requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (requested.requestedPermissions != null) {
            shadowOf(app).grantPermissions(requested.requestedPermissions);
        }
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Types the user and password into the login screen, submits, and returns the screen that follows (or stays). */
    static Activity login(Activity activity, String user, String password) throws Exception {
        type(activity.getWindow().getDecorView(), user, password);
        return followStarted(activity);
    }

    /**
     * A new process for the next test of a class (its tests share one JVM): the settings singletons
     * are made again, on the test's own Application.
     */
    static void newProcess() {
        org.robolectric.util.ReflectionHelpers.setStaticField(ApplicationPreferences.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.lorlarel.base.preferences.TeamEditionPreferences.class, "instance", null);
    }

    /** The phone is on Wi-Fi, which the syncs want by default (Robolectric's default network is mobile data). */
    static void onWifi(android.app.Application app) {
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                        true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** What Android does before the first activity: create the providers the merged manifest declares. */
    static void setUpProviders(android.app.Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers == null) {
            return;
        }
        for (ProviderInfo provider : info.providers) {
            if (provider.name.startsWith("androidx.startup")) {
                continue; // WorkManager is set up above
            }
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
    }

    static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            print(activity);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /** Lets the screen's background work (company lists, server calls) finish and post its results. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static Activity followStarted(Activity activity) throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return follow(next);
            }
            Thread.sleep(100);
        }
        print(activity);
        return activity;
    }

    static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.print(screen(activity));
    }

    /** The visible texts and controls of the screen, one a line. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        print(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof CompoundButton ? "check"
                    : view instanceof Button ? "button" : "text";
            String shown = text.getText().toString();
            if (view instanceof EditText && (text.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                shown = shown.replaceAll(".", "*");
            }
            if (!shown.isEmpty() || text.getHint() != null) {
                out.append("[").append(kind).append("] ").append(shown)
                        .append(shown.isEmpty() && text.getHint() != null ? "(" + text.getHint() + ")" : "").append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }

    /** Types the user into the first plain text field, the password into the password field, then presses the last button. */
    static void type(View root, String user, String password) {
        EditText userField = null, passwordField = null;
        Button submit = null;
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (view instanceof EditText) {
                EditText field = (EditText) view;
                if ((field.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                    passwordField = field;
                } else if (idName(field).contains("user") || userField == null && !idName(field).contains("server")) {
                    userField = field;
                }
            } else if (view instanceof Button && !(view instanceof CompoundButton)) {
                submit = (Button) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        if (userField == null || passwordField == null || submit == null) {
            System.out.println("(no login form on this screen)");
            return;
        }
        userField.setText(user);
        passwordField.setText(password);
        System.out.println("--- typed user " + user + " and the password, pressed " + submit.getText());
        submit.performClick();
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()).toLowerCase();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
