/*
 * Builds the screen in code: a ListView with a TextView as its empty view, fed by an ArrayAdapter
 * over the messages field. refresh reloads that list from QOSDMessageAsyncHelper.getAll and tells
 * the adapter, once from what is already stored and again after a background thread has run
 * CheckForNewMessages.check and posted back to the main thread. Opening a message or pressing
 * delete saves the changed message, queues an operation through sendOperation and starts
 * QOSDMessageOperationAsyncWorker, which sends it later.
 */
package com.ralrivik.ui.async;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevan.R;
import com.dornevan.database.contract.QOSDMessageAsync;
import com.dornevan.database.contract.QOSDMessageOperationAsync;
import com.dornevan.database.helper.QOSDMessageAsyncHelper;
import com.dornevan.database.helper.QOSDMessageOperationAsyncHelper;
import com.dornevan.utils.DateUtils;
import com.ralrivik.utils.messages.CheckForNewMessages;
import com.ralrivik.workers.QOSDMessageOperationAsyncWorker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages sent to the user, newest first, unread ones in bold. The list is refreshed from the
 * server when the screen opens. Opening a message shows it and sends its read receipt; it can be
 * deleted from there.
 */
public class AsyncMessagesListActivity extends AppCompatActivity {

    /**
     * The adapter is built over this same list instance, so refresh must clear and refill it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private final List<QOSDMessageAsync> messages = new ArrayList<>();
    private ArrayAdapter<QOSDMessageAsync> adapter;
    /**
     * Bound to the main looper so the download thread can hand the second refresh back to the UI
     * thread, where adapter changes must run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        // 16 dp in pixels, truncated by the cast; at density 2.0 this is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        empty.setPadding(padding, padding, padding, padding);
        empty.setText(R.string.qosd_messages_empty);
        root.addView(list);
        root.addView(empty);
        // The ListView hides itself and shows this view while the adapter has no items; both are
        // stacked in the FrameLayout.
        list.setEmptyView(empty);

        adapter = new ArrayAdapter<QOSDMessageAsync>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                QOSDMessageAsync message = getItem(position);
                TextView title = (TextView) row.findViewById(android.R.id.text1);
                TextView subtitle = (TextView) row.findViewById(android.R.id.text2);
                title.setText(message.toString());
                // Set on every bind because rows are recycled: without the NORMAL branch, a row
                // reused from an unread message would stay bold.
                title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
                // A sent time of zero or less gives an empty date rather than a formatted one.
                String sent = message.getSentDateEpoch() > 0
                        ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                                .format(DateUtils.convertEpochToDate(message.getSentDateEpoch(), false))
                        : "";
                // Sender, two spaces, then the date; with no sender only the date, which may be
                // empty.
                subtitle.setText(message.getSenderName() != null ? message.getSenderName() + "  " + sent : sent);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the click position is the index into messages.
                open(messages.get(position));
            }
        });
        setContentView(root);
        refresh();

        // The thread gets the application context rather than the activity.
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this thread for the network call; the count of new messages it returns is
                // not used.
                CheckForNewMessages.check(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the refresh when the activity is already closing by the time the
                        // download ends.
                        if (!isFinishing()) {
                            refresh();
                        }
                    }
                });
            }
        }, "AsyncMessagesList").start();
    }

    private void refresh() {
        messages.clear();
        messages.addAll(QOSDMessageAsyncHelper.getAll());
        adapter.notifyDataSetChanged();
    }

    /**
     * An unread message is marked read first (operation queued, read date set, saved, list
     * refreshed so the row loses its bold); an already-read one only opens the dialog.
     */
    private void open(final QOSDMessageAsync message) {
        if (!message.isRead()) {
            sendOperation(message, QOSDMessageOperationAsync.OPERATION_READ);
            // The read date is kept as text in the device's locale, SHORT date with MEDIUM time,
            // the same format QOSDMessagesWebClient uses for server read dates.
            message.setReadDate(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
                    .format(System.currentTimeMillis()));
            QOSDMessageAsyncHelper.add(message, true);
            refresh();
        }
        StringBuilder text = new StringBuilder();
        if (message.getSenderName() != null && !message.getSenderName().isEmpty()) {
            text.append(getString(R.string.qosd_message_from, message.getSenderName())).append("\n\n");
        }
        if (message.getBody() != null) {
            text.append(message.getBody());
        }
        new AlertDialog.Builder(this)
                .setTitle(message.getSubject())
                .setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.qosd_message_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendOperation(message, QOSDMessageOperationAsync.OPERATION_DELETED);
                        message.setDeleted(true);
                        QOSDMessageAsyncHelper.add(message, true);
                        refresh();
                    }
                })
                .show();
    }

    /**
     * Removes the stored unsent operation that matches this message and kind before adding the new
     * one, so a repeated read or delete replaces the waiting entry; the worker then sends
     * everything still unsent.
     */
    private void sendOperation(QOSDMessageAsync message, String operation) {
        QOSDMessageOperationAsyncHelper.delete(message.getMessageId(), true, operation,
                QOSDMessageOperationAsync.STATE_UNSENT);
        QOSDMessageOperationAsyncHelper.add(new QOSDMessageOperationAsync(operation, message), true);
        QOSDMessageOperationAsyncWorker.start();
    }
}
