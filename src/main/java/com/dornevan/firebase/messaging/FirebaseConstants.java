package com.dornevan.firebase.messaging;

import android.content.Context;

/**
 * Names shared by the Firebase code: the preferences where the registration is kept and the user's
 * notification channel read from them.
 */
public final class FirebaseConstants {

    /** Private preferences holding the Firebase registration. */
    static final String PREFERENCES = "quatenus_firebase";
    /** The topic of the signed-in user's notifications, as the server gave it ("user_7"). */
    static final String KEY_USER_CHANNEL = "user_channel";
    /** The Firebase token last registered on the server. */
    static final String KEY_REGISTERED_TOKEN = "registered_token";

    private FirebaseConstants() {
    }

    /**
     * The notification channel (topic) of the user registered last, or "" when none is.
     */
    public static String getUserChannel(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_USER_CHANNEL, "");
    }
}
