/*
 * Hosts a CursorAdapter's rows in a RecyclerView. Views are created by the cursor adapter's
 * newView and filled by its bindView after the cursor is moved to the row, while the count and ids
 * also come from the cursor adapter. Swapping through swapCursor notifies the RecyclerView as
 * well; a swap made on the cursor adapter directly does not.
 */
package com.dornevan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a {@link CursorAdapter}'s rows in a RecyclerView: the cursor adapter makes and binds the
 * views, this adapter hosts them. Item ids are the cursor's row ids.
 */
public class CursorRecyclerAdapter extends RecyclerView.Adapter<CursorRecyclerAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final CursorAdapter cursorAdapter;

    public CursorRecyclerAdapter(Context context, CursorAdapter cursorAdapter) {
        this.context = context;
        this.cursorAdapter = cursorAdapter;
    }

    public CursorAdapter getCursorAdapter() {
        return cursorAdapter;
    }

    public Cursor getCursor() {
        return cursorAdapter.getCursor();
    }

    /** Replaces the cursor and returns the old one, which is not closed. */
    public Cursor swapCursor(Cursor cursor) {
        Cursor old = cursorAdapter.swapCursor(cursor);
        notifyDataSetChanged();
        return old;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Cursor cursor = cursorAdapter.getCursor();
        // newView needs a cursor placed on a row, so with no cursor or no rows a blank placeholder
        // view is returned instead.
        if (cursor == null || !cursor.moveToFirst()) {
            return new ViewHolder(new View(context));
        }
        return new ViewHolder(cursorAdapter.newView(context, cursor, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Cursor cursor = cursorAdapter.getCursor();
        // moveToPosition fails for a position outside the cursor, and the holder is then left
        // unbound.
        if (cursor != null && cursor.moveToPosition(position)) {
            cursorAdapter.bindView(holder.itemView, context, cursor);
        }
    }

    @Override
    public int getItemCount() {
        return cursorAdapter.getCount();
    }

    @Override
    public long getItemId(int position) {
        return cursorAdapter.getItemId(position);
    }
}
