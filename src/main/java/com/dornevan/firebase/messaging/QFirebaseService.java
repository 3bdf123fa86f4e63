package com.dornevan.firebase.messaging;

import androidx.annotation.NonNull;

import com.dornevan.utils.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The application's Firebase messaging service. A data message names its protocol in the
 * "protocol" key and is handed to that protocol (getMessagesProtocols). A message sent to a topic
 * other than the channel of the user registered last (FirebaseConstants.getUserChannel) is
 * ignored: it was meant for a user who signed out. A new token is registered again through
 * reconnectAfterNewToken.
 */
public abstract class QFirebaseService extends FirebaseMessagingService {

    /** The data key naming the message's protocol. */
    public static final String KEY_PROTOCOL = "protocol";

    private static final String LOG_TAG = "QFirebaseService";
    private static final String TOPICS_PREFIX = "/topics/";

    private Map<String, FirebaseMessageProtocol> protocols;

    /** The protocols this application understands, by name. */
    protected abstract Map<String, FirebaseMessageProtocol> getMessagesProtocols();

    /** When set, every message received is logged. */
    protected abstract boolean isDebugMode();

    /** Registers the new token on the server. */
    protected abstract void reconnectAfterNewToken();

    private synchronized Map<String, FirebaseMessageProtocol> getProtocols() {
        if (protocols == null) {
            protocols = getMessagesProtocols();
        }
        return protocols;
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        String from = remoteMessage.getFrom();
        if (isDebugMode()) {
            LogUtils.d(LOG_TAG, "Message from " + from + ": " + data);
        }

        if (from != null && from.startsWith(TOPICS_PREFIX)
                && !from.substring(TOPICS_PREFIX.length()).equals(FirebaseConstants.getUserChannel(getApplicationContext()))) {
            LogUtils.d(LOG_TAG, "Message for another channel ignored: " + from);
            return;
        }

        String protocolName = data.get(KEY_PROTOCOL);
        FirebaseMessageProtocol protocol = protocolName == null ? null : getProtocols().get(protocolName);
        if (protocol == null) {
            LogUtils.d(LOG_TAG, "Message of an unknown protocol ignored: " + protocolName);
            return;
        }
        try {
            if (!protocol.onMessageReceived(getApplicationContext(), data)) {
                LogUtils.d(LOG_TAG, "Message not understood by " + protocolName + ": " + data);
            }
        } catch (RuntimeException e) {
            LogUtils.printException(e, false);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        reconnectAfterNewToken();
    }
}
