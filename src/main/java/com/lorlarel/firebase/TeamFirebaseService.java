/*
 * Firebase messaging service for this app. It registers one protocol handler under the key
 * "QOSDProtocol", shares that handler with the pending-notification queue, turns debug mode off,
 * and after a token refresh reconnects by starting FirebaseConnectionWorker.
 */
package com.lorlarel.firebase;

import com.dornevan.firebase.messaging.FirebaseConnectionWorker;
import com.dornevan.firebase.messaging.FirebaseMessageProtocol;
import com.dornevan.firebase.messaging.QFirebaseService;
import com.ralrivik.notifications.PendingQOSDNotifications;

import java.util.HashMap;
import java.util.Map;

public class TeamFirebaseService extends QFirebaseService {

    @Override
    protected Map<String, FirebaseMessageProtocol> getMessagesProtocols() {
        Map<String, FirebaseMessageProtocol> messagesProtocols = new HashMap<>();
        messagesProtocols.put("QOSDProtocol", new QosdProtocol());

        // The instance registered with PendingQOSDNotifications is the same one returned in the
        // map. The lookup key must match the put key above, or get returns null.
        PendingQOSDNotifications.get().addFirebaseProtocol(messagesProtocols.get("QOSDProtocol"));
        return messagesProtocols;
    }

    @Override
    protected boolean isDebugMode() {
        return false;
    }

    @Override
    protected void reconnectAfterNewToken() {
        // The application context is used so the worker does not hold a reference to the service.
        FirebaseConnectionWorker.start(getApplicationContext());
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
