package com.dornevan.components.taskmanagement.activities;

import android.widget.AbsListView;

import com.dornevan.components.taskmanagement.fragments.task.TodoListFragment;

/**
 * Both callbacks are empty, so attaching this listener does nothing to scrolling.
 */
public class TodoListOnScrollListener implements AbsListView.OnScrollListener {

    private TodoListFragment parent;

    public TodoListOnScrollListener(TodoListFragment parent) {

        this.parent = parent;
    }

    /**
     * Static, so all listener instances share one value.
     */
    private static boolean userAsPerformedFling = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
