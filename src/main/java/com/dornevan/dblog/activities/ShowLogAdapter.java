/*
 * Feeds the log viewer's list from a cursor that the caller owns. Each bind or id lookup first
 * moves the cursor to the position. It then turns that row into a QMXLog through
 * QMXLogHelper.fromCursor. A null or closed cursor shows no rows. swapCursor swaps in a new
 * cursor, refreshes the list and hands back the old one for the caller to close.
 */
package com.dornevan.dblog.activities;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevan.dblog.QMXDBLog;
import com.dornevan.dblog.R;
import com.dornevan.dblog.sql.QMXLog;
import com.dornevan.dblog.sql.QMXLogHelper;

import java.text.DateFormat;

/**
 * Rows of the log viewer, read from a cursor over the log table (one row per message: date,
 * severity and message; warnings and errors are coloured). The cursor belongs to the loader:
 * {@link #swapCursor(Cursor)} replaces it without closing the old one.
 */
public class ShowLogAdapter extends RecyclerView.Adapter<ShowLogAdapter.ViewHolder> {

    private Cursor cursor;

    /**
     * Short date with medium time, in the device's locale.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

    public ShowLogAdapter() {
        // Stable ids come from each row's log id, which getItemId reads back from the cursor.
        setHasStableIds(true);
    }

    /**
     * @return the previous cursor, not closed
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor again returns null without a refresh, so the caller is not
        // handed the cursor still in use to close.
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        // A full refresh, because the new cursor may differ in every row.
        notifyDataSetChanged();
        return old;
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as empty, so no binding reads from it.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // A position the cursor cannot reach gives NO_ID.
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            return QMXLogHelper.fromCursor(cursor).getId();
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.showlog_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding is skipped when the row cannot be read, and the holder keeps whatever it showed
        // before.
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return;
        }
        QMXLog log = QMXLogHelper.fromCursor(cursor);

        holder.date.setText(dateFormat.format(log.getLogDate()));
        holder.severity.setText(severityName(log.getSeverity()));
        // A null message is shown as an empty string.
        holder.msg.setText(log.getMsg() == null ? "" : log.getMsg());

        // The severity text and the message text get the same color.
        int color = ContextCompat.getColor(holder.itemView.getContext(), severityColor(log.getSeverity()));
        holder.severity.setTextColor(color);
        holder.msg.setTextColor(color);
    }

    /**
     * Returns a string resource id. Any severity not listed, like SEVERITY_NORMAL, shows the
     * normal label.
     */
    private static int severityName(int severity) {
        switch (severity) {
            case QMXDBLog.SEVERITY_DEBUG:
                return R.string.dblog_severity_debug;
            case QMXDBLog.SEVERITY_INFORMATION:
                return R.string.dblog_severity_information;
            case QMXDBLog.SEVERITY_WARNING:
                return R.string.dblog_severity_warning;
            case QMXDBLog.SEVERITY_ERROR:
                return R.string.dblog_severity_error;
            case QMXDBLog.SEVERITY_NORMAL:
            default:
                return R.string.dblog_severity_normal;
        }
    }

    /**
     * Returns a color resource id, with the same fallback to normal as severityName.
     */
    private static int severityColor(int severity) {
        switch (severity) {
            case QMXDBLog.SEVERITY_DEBUG:
                return R.color.dblog_severity_debug;
            case QMXDBLog.SEVERITY_INFORMATION:
                return R.color.dblog_severity_information;
            case QMXDBLog.SEVERITY_WARNING:
                return R.color.dblog_severity_warning;
            case QMXDBLog.SEVERITY_ERROR:
                return R.color.dblog_severity_error;
            case QMXDBLog.SEVERITY_NORMAL:
            default:
                return R.color.dblog_severity_normal;
        }
    }

    /**
     * Keeps the three text views of one row, found once when the row view is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView severity;
        final TextView msg;

        ViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.showlog_row_date);
            severity = itemView.findViewById(R.id.showlog_row_severity);
            msg = itemView.findViewById(R.id.showlog_row_msg);
        }
    }
}
