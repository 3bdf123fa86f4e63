package com.dornevan.firebase.messaging;

import android.content.Context;

import java.util.Map;

/**
 * Handles the Firebase data messages of one protocol. QFirebaseService hands a message to the
 * protocol named by its "protocol" data key; the rest of the message's data belongs to the
 * protocol.
 */
public abstract class FirebaseMessageProtocol {

    /**
     * Handles one data message; called on the messaging service's background thread.
     *
     * @return false when the message was not understood
     */
    public abstract boolean onMessageReceived(Context context, Map<String, String> data);

    /** The small icon of the notifications this protocol posts. */
    public abstract int getNotificationIconResId();
}
