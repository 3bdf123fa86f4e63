package com.ralrivik.utils.messages;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dornevan.database.contract.QOSDMessageAsync;
import com.dornevan.database.helper.QOSDMessageAsyncHelper;
import com.dornevan.utils.LogUtils;
import com.ralrivik.web.QOSDMessagesWebClient;

import java.util.List;

/**
 * Downloads, in the background, the messages sent to the user since the last check and keeps them
 * on the device. The result is the number of new messages.
 */
public class CheckForNewMessages extends AsyncTask<Context, Void, Integer> {

    private static final String LOG_TAG = "CheckForNewMessages";
    private static final String PREFERENCES_FILE = "com.ralrivik.messages_preferences";
    private static final String KEY_LAST_CHECK = "last_check_epoch";

    @Override
    protected Integer doInBackground(Context... contexts) {
        if (contexts == null || contexts.length == 0 || contexts[0] == null) {
            return 0;
        }
        return check(contexts[0].getApplicationContext());
    }

    /** On an account change: drops the kept messages and the last check, so the next check gets all of the new user's. */
    public static void clear(Context context) {
        QOSDMessageAsyncHelper.deleteAll();
        context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit().remove(KEY_LAST_CHECK).apply();
    }

    /** The check itself, on the calling thread. */
    public static int check(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        long lastCheck = preferences.getLong(KEY_LAST_CHECK, -1L);
        try {
            List<QOSDMessageAsync> messages = QOSDMessagesWebClient.getMessages(context, lastCheck, false, null);
            if (messages == null) {
                return 0;
            }
            int added = 0;
            long mark = lastCheck;
            for (QOSDMessageAsync message : messages) {
                if (message.getSentDateEpoch() <= lastCheck
                        && QOSDMessageAsyncHelper.get(message.getMessageId()) != null) {
                    continue;
                }
                if (QOSDMessageAsyncHelper.get(message.getMessageId()) == null) {
                    added++;
                }
                QOSDMessageAsyncHelper.add(message, true);
                mark = Math.max(mark, message.getSentDateEpoch());
            }
            preferences.edit().putLong(KEY_LAST_CHECK, mark).apply();
            return added;
        } catch (RuntimeException e) {
            LogUtils.d(LOG_TAG, e.toString());
            return 0;
        }
    }
}
