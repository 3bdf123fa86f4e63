package com.ralrivik.firebase;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dornevan.R;
import com.dornevan.database.contract.QOSDMessageAsync;
import com.dornevan.database.contract.QOSDMessageOperationAsync;
import com.dornevan.database.helper.QOSDMessageAsyncHelper;
import com.dornevan.database.helper.QOSDMessageOperationAsyncHelper;
import com.dornevan.firebase.messaging.FirebaseMessageProtocol;
import com.dornevan.utils.LogUtils;
import com.google.gson.JsonObject;
import com.ralrivik.dal.QuatenusMessageBody;
import com.ralrivik.notifications.PendingQOSDNotifications;
import com.ralrivik.ui.async.AsyncMessagesHighPriorityAlert;
import com.ralrivik.ui.async.AsyncMessagesListActivity;
import com.ralrivik.utils.messages.CheckForNewMessages;
import com.ralrivik.workers.QOSDMessageOperationAsyncWorker;

import java.text.DateFormat;
import java.util.List;
import java.util.Map;

/**
 * The QOSD (back-office messages) Firebase protocol. The message's "body" data key holds a
 * QuatenusMessageBody. The command NewMessage tells of a message sent to the user: it is stored
 * (downloaded through GetMessages when the push carries no more than its id) and handed to
 * onQOSDReceived. Other commands go to processQOSDCommand.
 */
public abstract class QosdMessageProtocol extends FirebaseMessageProtocol {

    /** The data key of the message body. */
    public static final String KEY_BODY = "body";
    public static final String COMMAND_NEW_MESSAGE = "NewMessage";

    private static final String LOG_TAG = "QosdMessageProtocol";
    private static final String CHANNEL_ID = "qosd_messages";
    private static final String CHANNEL_ID_HIGH = "qosd_messages_high";

    private Context context;

    /**
     * A command other than NewMessage.
     *
     * @return false when the command is not known
     */
    protected abstract boolean processQOSDCommand(String qosdCommand, JsonObject object, QuatenusMessageBody body);

    /** A message arrived and was stored. */
    protected abstract void onQOSDReceived(QOSDMessageAsync globalMessage);

    @Override
    public boolean onMessageReceived(Context context, Map<String, String> data) {
        this.context = context.getApplicationContext();
        QuatenusMessageBody body = QuatenusMessageBody.fromJson(data.get(KEY_BODY));
        if (body == null) {
            return false;
        }
        if (!COMMAND_NEW_MESSAGE.equals(body.getCommand())) {
            return processQOSDCommand(body.getCommand(), body.getData(), body);
        }

        QOSDMessageAsync message = readMessage(body);
        if (message == null) {
            return false;
        }
        onQOSDReceived(message);
        return true;
    }

    /**
     * The message of a NewMessage body, stored on the device; null when it has no id or, sent
     * with its id alone, could not be downloaded.
     */
    private QOSDMessageAsync readMessage(QuatenusMessageBody body) {
        JsonObject data = body.getData();
        long messageId = QuatenusMessageBody.getLong(data, "MessageId", -1L);
        if (messageId <= 0) {
            return null;
        }
        String messageBody = QuatenusMessageBody.getString(data, "Body");
        String subject = QuatenusMessageBody.getString(data, "Subject");
        if (messageBody == null && subject == null) {
            // Only the id was pushed: the message itself comes from the server.
            CheckForNewMessages.check(context);
            return QOSDMessageAsyncHelper.get((int) messageId);
        }

        QOSDMessageAsync message = new QOSDMessageAsync();
        message.setMessageId((int) messageId);
        message.setSenderName(QuatenusMessageBody.getString(data, "SenderName"));
        message.setSubject(subject);
        message.setBody(messageBody);
        String priority = QuatenusMessageBody.getString(data, "Priority");
        if (priority != null && !priority.isEmpty()) {
            message.setPriority(priority);
        }
        long sent = QuatenusMessageBody.getLong(data, "SentDateEpoch", body.getSentDateEpoch());
        message.setSentDateEpoch(sent > 0 ? sent : System.currentTimeMillis() / 1000L);
        QOSDMessageAsyncHelper.add(message, true);
        QOSDMessageAsync stored = QOSDMessageAsyncHelper.get(message.getMessageId());
        return stored != null ? stored : message;
    }

    /**
     * A high-priority message is shown at once in an alert over the screen in front, with the
     * other unread high-priority ones; when no screen of the app is in front it waits for the next
     * one (PendingQOSDNotifications). Every message is also notified unless the alert is shown.
     */
    protected void showHighPriorityDialogOrNotifyQOSDReceived(QOSDMessageAsync message, int themeResId) {
        if (message.isRead() || message.isDeleted()) {
            return;
        }
        if (message.isHighPriority()) {
            Activity activity = PendingQOSDNotifications.get().getResumedActivity();
            if (activity != null) {
                showUnreadHighPriority(activity, themeResId);
                return;
            }
            PendingQOSDNotifications.get().setPending(themeResId);
        }
        notifyQOSDReceived(message);
    }

    /**
     * Shows, on the activity's thread, the unread high-priority messages one after the other;
     * each one the user marks read gets its read receipt.
     */
    public void showUnreadHighPriority(final Activity activity, final int themeResId) {
        final List<QOSDMessageAsync> messages = QOSDMessageAsyncHelper.getAllUnreadHighPriority();
        if (messages.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    PendingQOSDNotifications.get().setPending(themeResId);
                    return;
                }
                new AsyncMessagesHighPriorityAlert(activity, themeResId, messages,
                        new AsyncMessagesHighPriorityAlert.OnMessageReadListener() {
                            @Override
                            public boolean onMessageRead(Context context, QOSDMessageAsync message) {
                                markRead(context, message);
                                return false;
                            }
                        }).show();
            }
        });
    }

    /** Stores the message as read and queues its read receipt for the server. */
    private static void markRead(Context context, QOSDMessageAsync message) {
        QOSDMessageOperationAsyncHelper.delete(message.getMessageId(), true,
                QOSDMessageOperationAsync.OPERATION_READ, QOSDMessageOperationAsync.STATE_UNSENT);
        QOSDMessageOperationAsyncHelper.add(new QOSDMessageOperationAsync(QOSDMessageOperationAsync.OPERATION_READ, message), true);
        message.setReadDate(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
                .format(System.currentTimeMillis()));
        QOSDMessageAsyncHelper.add(message, true);
        NotificationManagerCompat.from(context).cancel(LOG_TAG, message.getMessageId());
        QOSDMessageOperationAsyncWorker.start();
    }

    /** Posts a notification of the message that opens the message list. */
    protected void notifyQOSDReceived(QOSDMessageAsync message) {
        if (context == null) {
            return;
        }
        try {
            String channelId = message.isHighPriority() ? CHANNEL_ID_HIGH : CHANNEL_ID;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.createNotificationChannel(new NotificationChannel(channelId,
                            context.getString(message.isHighPriority() ? R.string.qosd_high_priority_title : R.string.qosd_notification_channel),
                            message.isHighPriority() ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
                }
            }
            Intent intent = new Intent(context, AsyncMessagesListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent contentIntent = PendingIntent.getActivity(context, message.getMessageId(), intent, flags);
            String title = message.getSubject() != null && !message.getSubject().isEmpty()
                    ? message.getSubject()
                    : context.getString(message.isHighPriority() ? R.string.qosd_high_priority_title : R.string.qosd);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(getNotificationIconResId())
                    .setContentTitle(title)
                    .setContentText(message.getBody())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getBody()))
                    .setPriority(message.isHighPriority() ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            if (message.getSenderName() != null && !message.getSenderName().isEmpty()) {
                builder.setSubText(message.getSenderName());
            }
            NotificationManagerCompat.from(context).notify(LOG_TAG, message.getMessageId(), builder.build());
        } catch (RuntimeException e) {
            // e.g. notifications not allowed
            LogUtils.d(LOG_TAG, e.toString());
        }
    }
}
