package com.ralrivik.ui.async;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dornevan.R;
import com.dornevan.database.contract.QOSDMessageAsync;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows unread high-priority messages one after the other. "Mark as read" hands the message to
 * the listener, then the next message is shown (unless the listener returns true: the alert then
 * closes); closing the alert leaves the remaining ones unread.
 */
public class AsyncMessagesHighPriorityAlert {

    /** Told when the user marks a message read. */
    public interface OnMessageReadListener {
        /** @return true to close the alert, false to go on with the next message */
        boolean onMessageRead(Context context, QOSDMessageAsync message);
    }

    private final Context context;
    private final int themeResId;
    private final List<QOSDMessageAsync> messages;
    private final OnMessageReadListener listener;
    private int index;

    public AsyncMessagesHighPriorityAlert(Context context, int themeResId, List<QOSDMessageAsync> messages,
                                          OnMessageReadListener listener) {
        this.context = context;
        this.themeResId = themeResId;
        this.messages = messages != null ? new ArrayList<>(messages) : new ArrayList<QOSDMessageAsync>();
        this.listener = listener;
    }

    /** Shows the first message; nothing when there is none. */
    public void show() {
        index = 0;
        showCurrent();
    }

    private void showCurrent() {
        if (index >= messages.size()) {
            return;
        }
        final QOSDMessageAsync message = messages.get(index);
        StringBuilder text = new StringBuilder();
        if (message.getSenderName() != null && !message.getSenderName().isEmpty()) {
            text.append(context.getString(R.string.qosd_message_from, message.getSenderName())).append("\n\n");
        }
        if (message.getBody() != null) {
            text.append(message.getBody());
        }
        String title = message.getSubject() != null && !message.getSubject().isEmpty()
                ? message.getSubject() : context.getString(R.string.qosd_high_priority_title);
        new AlertDialog.Builder(context, themeResId)
                .setTitle(title)
                .setMessage(text.toString())
                .setCancelable(true)
                .setPositiveButton(R.string.qosd_message_mark_read, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean close = listener != null && listener.onMessageRead(context, message);
                        dialog.dismiss();
                        if (!close) {
                            index++;
                            showCurrent();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
