package com.ralrivik.notifications;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.firebase.messaging.FirebaseMessageProtocol;
import com.ralrivik.firebase.QosdMessageProtocol;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the high-priority messages that arrived while no screen of the app was in front: the next
 * screen that comes to the front shows them (through the registered QOSD protocol). Follows the
 * app's screens once a protocol is registered (addFirebaseProtocol).
 */
public final class PendingQOSDNotifications implements Application.ActivityLifecycleCallbacks {

    private static PendingQOSDNotifications instance;

    private final List<FirebaseMessageProtocol> protocols = new ArrayList<>();
    private WeakReference<Activity> resumedActivity;
    private boolean registered;
    private boolean pending;
    private int pendingThemeResId;

    private PendingQOSDNotifications() {
    }

    public static synchronized PendingQOSDNotifications get() {
        if (instance == null) {
            instance = new PendingQOSDNotifications();
        }
        return instance;
    }

    /**
     * Registers a protocol; one registered before of the same class is replaced.
     */
    public synchronized void addFirebaseProtocol(FirebaseMessageProtocol protocol) {
        if (protocol == null) {
            return;
        }
        for (Iterator<FirebaseMessageProtocol> iterator = protocols.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getClass() == protocol.getClass()) {
                iterator.remove();
            }
        }
        protocols.add(protocol);
        if (!registered) {
            QuatenusBaseApplication application = QuatenusBaseApplication.get();
            if (application != null) {
                application.registerActivityLifecycleCallbacks(this);
                registered = true;
            }
        }
    }

    /** The app's screen in front, or null. */
    public synchronized Activity getResumedActivity() {
        Activity activity = resumedActivity != null ? resumedActivity.get() : null;
        return activity != null && !activity.isFinishing() ? activity : null;
    }

    /** Unread high-priority messages wait for the next screen in front, shown with this theme. */
    public synchronized void setPending(int themeResId) {
        pending = true;
        pendingThemeResId = themeResId;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        final QosdMessageProtocol protocol;
        final int themeResId;
        synchronized (this) {
            resumedActivity = new WeakReference<>(activity);
            if (!pending) {
                return;
            }
            protocol = getQosdProtocol();
            if (protocol == null) {
                return;
            }
            pending = false;
            themeResId = pendingThemeResId;
        }
        // The stored messages are read off the main thread; the alert is posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                protocol.showUnreadHighPriority(activity, themeResId);
            }
        }, "PendingQOSDNotifications").start();
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (resumedActivity != null && resumedActivity.get() == activity) {
            resumedActivity = null;
        }
    }

    private QosdMessageProtocol getQosdProtocol() {
        for (FirebaseMessageProtocol protocol : protocols) {
            if (protocol instanceof QosdMessageProtocol) {
                return (QosdMessageProtocol) protocol;
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
