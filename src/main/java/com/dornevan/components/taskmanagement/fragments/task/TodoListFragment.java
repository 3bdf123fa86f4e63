package com.dornevan.components.taskmanagement.fragments.task;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaredrummler.cyanea.app.CyaneaFragment;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.SortCriteriaChooser;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.adpaters.TodoListItemAdapter;
import com.dornevan.components.taskmanagement.db.contract.TaskDocTypeConfiguration;
import com.dornevan.components.taskmanagement.docs.MyDocsUtils;
import com.dornevan.components.taskmanagement.dos.DataPerspective;
import com.dornevan.components.taskmanagement.dos.SummaryStatusInfo;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskListSortCriteria;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.utils.SyncRefreshHandler;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.DateUtils;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.QObjects;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.bravaren.controls.gestures.GestureBar;
import com.bravaren.controls.gestures.GestureBarGesture;
import com.bravaren.controls.gestures.IGestureBarListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as both the text and cue source (dispenser) and the gesture listener of its own sort bar.
 */
public class TodoListFragment extends CyaneaFragment implements GestureBar.IGestureBarDispenser, IGestureBarListener {
    /**
     * These fragment type values pick the data perspective in buildListAdapters: RESOURCES maps to
     * WHO, TASKS to WHAT and WHERE to WHERE.
     */
    public static final int RESOURCES = 0;
    public static final int TASKS = 1;
    public static final int WHERE = 2;
    private static final String FRAGMENT_TYPE = "com.dornevan.components.taskmanagement.fragments.task.TodoListFragment.FRAGMENT_TYPE";
    /**
     * Static, so a sort order chosen in one instance applies to all instances and outlives a
     * recreated fragment in the same process.
     */
    private static TaskListSortCriteria taskListSortCriteria = TaskListSortCriteria.FINISH_DATE;
    private TodoTaskListActivity activity;
    /**
     * Stays 0 (RESOURCES) until onActivityCreated reads the arguments, or until setFragmentType
     * changes it.
     */
    private int fragmentType;
    private ListView listview;
    /**
     * Overlay made visible when a sync starts and hidden again in onSyncDone.
     */
    private View listviewGray;
    private View footerview;
    private View headerview;
    private GestureBar sortBar;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Created in onCreateView; onStart uses it without a null check, so the view must exist before
     * onStart.
     */
    private RefreshHandler mRefreshHandler = null;
    /**
     * Created once in onActivityCreated, then registered in onStart and unregistered in onStop on
     * every start and stop cycle.
     */
    private SyncTasksContentObserver mSyncTasksContentObserver;

    public int getFragmentType() {
        return fragmentType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only MyDocs results are passed to the adapter as document results.
        if (requestCode == MyDocsUtils.REQUEST_CODE_MYDOCS) {
            // The adapter is null before buildListAdapters has run, so a MyDocs result that
            // arrives earlier is dropped.
            TodoListItemAdapter adapter = getWrappedAdapter();
            if (adapter != null) {
                adapter.onDocsResult(MyDocsUtils.getResult(data));
            }
        }
    }


    /**
     * Opens the MyDocs dialog only when the fragment is attached and the adapter exists; otherwise
     * the call does nothing.
     */
    public void callMyDocs(List<Pair<TaskDocTypeConfiguration, Long>> items) {
        FragmentActivity context = getLifecycleActivity();
        TodoListItemAdapter adapter = getWrappedAdapter();
        if (context != null && adapter != null) {
            MyDocsUtils.showMyDocsAlertDialog(this, items, adapter);
        }
    }

    /**
     * Setting the current type again is a no-op, so the list is only rebuilt on a real change. The
     * rebuild uses activity and listview, so it expects onActivityCreated to have run.
     */
    public void setFragmentType(int fragmentType) {
        if(this.fragmentType==fragmentType){
            return;
        }
        this.fragmentType = fragmentType;
        buildListAdapters();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSyncTasksContentObserver != null) {
            // Undoes the registration made in onStart, so pairs of start and stop never stack
            // observers.
            getContext().getContentResolver().unregisterContentObserver(mSyncTasksContentObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both null checks cover a fragment whose view or adapter was never created.
        TodoListItemAdapter adapter = getWrappedAdapter();
        if (adapter != null) {
            adapter.removeCallBacks();
        }
        if (mRefreshHandler != null) {
            mRefreshHandler.destroy();
        }
    }


    /**
     * The type goes into the arguments bundle and is read back in onActivityCreated, with
     * RESOURCES as the default.
     */
    public static TodoListFragment newInstance(int fragmentType) {
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE, fragmentType);
        TodoListFragment fragment = new TodoListFragment();
        fragment.setArguments(args);
        return fragment;

    }

    public ListView getListView() {
        return listview;
    }

    public View getHeaderView() {
        return headerview;
    }

    public View getFooterView() {
        return footerview;
    }

    public GestureBar getSortBar() {
        return sortBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.todo_list_fragment, container, false);
        listview = v.findViewById(R.id.list);
        listviewGray = v.findViewById(R.id.list_gray);
        sortBar = v.findViewById(R.id.sort_bar);
        LayoutInflater layoutInflater = getLifecycleActivity().getLayoutInflater();
        // Inflated with no parent; the ListView supplies its layout params when the view is added
        // as a footer.
        footerview = layoutInflater.inflate(R.layout.todolistfooter, null, false);
        headerview = layoutInflater.inflate(R.layout.user_state_list_item, null);
        mRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is only allowed when the list is scrolled to the very top
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list has no child 0; in that case the refresh layout keeps its current
                // enabled state. Example: first position 0 but the child's top is at -12 after a
                // small scroll, so refresh is disabled until the top is back at 0.
                if (view.getChildAt(0) != null) {
                    mRefreshLayout.setEnabled(view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0);
                }
            }
        });

        // Header and footer are added before setAdapter, so the ListView wraps the adapter in a
        // HeaderViewListAdapter, and getWrappedAdapter depends on that. The footer is added as not
        // selectable.
        listview.addHeaderView(headerview);
        listview.addFooterView(footerview, null, false);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimaryLight, R.color.colorPrimary,
                R.color.colorPrimaryDark, R.color.colorAccent);
        mRefreshHandler = new RefreshHandler(mRefreshLayout, this);
        // A swipe starts a sync through the handler; its start override shows the gray overlay
        // first.
        mRefreshLayout.setOnRefreshListener(() -> mRefreshHandler.start());
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (TodoTaskListActivity) getLifecycleActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentType = bundle.getInt(FRAGMENT_TYPE, RESOURCES);
        }
        activity.refreshUserStateInfo();
        activity.updateFooter();
        sortBar.setDispenser(this);
        sortBar.registerListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the activity is searching.
                if (activity.isSearching()) {
                    return;
                }
                SummaryStatusInfo statsInfo;
                // The click position counts header rows, so they are subtracted to index the
                // summary array. Example: with one header, a tap at position 3 gives index 2; a
                // tap on the header gives -1 and is ignored below.
                int viewPos = position - listview.getHeaderViewsCount();
                SummaryStatusInfo[] summaryStatusInfo = activity.getSummaryStatusInfo();
                if (summaryStatusInfo == null) {
                    return;
                }
                if (viewPos < 0 || viewPos >= summaryStatusInfo.length) {
                    return;
                }
                if (viewPos < summaryStatusInfo.length) {
                    // Empty slots are filled on demand with a fresh SummaryStatusInfo, so the
                    // first tap on a row opens its summary.
                    if (summaryStatusInfo[viewPos] == null) {
                        summaryStatusInfo[viewPos] = new SummaryStatusInfo();
                    }
                }
                statsInfo = summaryStatusInfo[viewPos];
                // Each tap toggles the summary: a closed one is shown, an open one is dismissed.
                if (!statsInfo.isOpen()) {
                    getWrappedAdapter().showSummaryForItemWithView(view, viewPos);
                } else {
                    getWrappedAdapter().dismissSummaryFromView(view);
                }
            }
        });
        buildListAdapters();
        // The observer is created only once, and onStart only registers it once it exists.
        if (mSyncTasksContentObserver == null) {
            mSyncTasksContentObserver = new SyncTasksContentObserver(new Handler(), this);
        }
    }

    private void buildListAdapters() {
        changeSortBarTexts();
        DataPerspective p;
        // default sits before RESOURCES, so any unknown type falls through to WHO. Example: type 7
        // gives DataPerspective.WHO.
        switch (fragmentType) {
            default:
            case RESOURCES:
                p = DataPerspective.WHO;
                break;
            case TASKS:
                p = DataPerspective.WHAT;
                break;
            case WHERE:
                p = DataPerspective.WHERE;
                break;
        }
        // Each call makes a new adapter over the activity's current task list and replaces the
        // previous one.
        TodoListItemAdapter adapter = new TodoListItemAdapter(activity, this, listview,
                activity.getTaskList(), p);
        listview.setAdapter(adapter);
    }

    private TodoListItemAdapter getWrappedAdapter() {
        // The cast assumes the header and footer added in onCreateView, which make the ListView
        // return a HeaderViewListAdapter.
        HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listview.getAdapter();
        if (headerViewListAdapter == null) {
            return null;
        }
        return (TodoListItemAdapter) headerViewListAdapter.getWrappedAdapter();
    }

    public void refresh(boolean usePreservePos) {
        TodoListItemAdapter adapter = getWrappedAdapter();
        if (adapter != null) {
            // Extended info is rebuilt before the refresh, so the redrawn rows use the new data.
            adapter.bluidExtendedInfo();
            adapter.refresh(usePreservePos);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mSyncTasksContentObserver != null) {
            // notifyForDescendants is true, so URIs under CONTENT_URI_SYNC_TASKS, including ones
            // with query parameters, reach the observer.
            getContext().getContentResolver().registerContentObserver(SyncConstants.CONTENT_URI_SYNC_TASKS,
                    true, mSyncTasksContentObserver);
        }
        // With no sync running the list is reloaded right away. If a sync is still running, the
        // spinner is shown again and the handler is restarted with background set to false.
        if (!mRefreshHandler.isSyncing()) {
            activity.resetList();
        } else {
            mRefreshLayout.setRefreshing(true);
            mRefreshHandler.start(false);
        }
    }

    public void showCommentsDialog(Task task, String body) {
        getWrappedAdapter().showCommentsDialog(task, body);
    }

    @Override
    public void onGesture(GestureBarGesture gesture) {
        // Gestures are compared by name. SWIPE_LEFT steps to the previous criteria and any other
        // gesture steps to the next.
        if (gesture.getName().equals(GestureBarGesture.SWIPE_LEFT.getName())) {
            taskListSortCriteria = taskListSortCriteria.getPrevious();
        } else {
            taskListSortCriteria = taskListSortCriteria.getNext();
        }
        changeSortBarTexts();
        activity.resetList();
    }

    @Override
    public void onGestureBarClick() {
        new SortCriteriaChooser(activity).choose();
    }

    /**
     * Index 0 gives the company line with the count "(loaded/total)", index 1 the current date and
     * time, and index 2 the sort description. Example: company code ABC with 12 of 40 tasks gives
     * "<tasks_for> ABC (12/40)". Any other index, or index 0 with no current company, gives the
     * empty string.
     */
    @Override
    public String getTextToShow(int idx) {
        String text = "";
        if (idx == 2) {
            text = taskListSortCriteria.getLocalizedDescription(activity);
        } else if (idx == 0) {
            QuatenusCompany company = ManeageableCompaniesRegistry.getCurrentCompany(activity);
            if (company != null) {
                List<Task> taskList = activity.getTaskList();
                if (taskList != null) {
                    long totalServerTasks = activity.getTotalTasksForCurrentCompany();
                    return String.format(Locale.getDefault(), "%s %s (%d/%d)",
                            getResources().getString(R.string.tasks_for), company.getCode(), taskList.size(), totalServerTasks);
                } else {
                    return String.format(Locale.getDefault(), "%s %s",
                            getResources().getString(R.string.tasks_for), company.getCode());
                }
            }
        } else if (idx == 1) {
            text = formatDispenserDate(new Date());
        }
        return text;
    }


    private String formatDispenserDate(Date date) {
        String descr;
        // The pattern shows weekday, day, month, year, hour and minute.
        descr = DateUtils.getDateDescription(date.getTime(), "EE, dd MMM yyyy   HH:mm", true);
        return descr;
    }

    @Override
    public int numberOfTextsToShow() {
        // Three texts, matching indices 0 to 2 in getTextToShow.
        return 3;
    }

    @Override
    public Drawable getCueDrawable(GestureBar.Cues cue) {
        // Only the LEFT and RIGHT cues get a drawable; any other cue gets null.
        if (cue == GestureBar.Cues.LEFT) {
            return getResources().getDrawable(R.drawable.ic_cue_back);
        } else if (cue == GestureBar.Cues.RIGHT) {
            return getResources().getDrawable(R.drawable.ic_cue_frw);
        }
        return null;
    }

    /**
     * Applies the chosen criteria the same way a swipe does: the bar texts are rewritten, then the
     * list is reloaded.
     */
    public void sortCriteriaChoosed(TaskListSortCriteria sortCriteria) {
        taskListSortCriteria = sortCriteria;
        changeSortBarTexts();
        activity.resetList();
    }

    public static TaskListSortCriteria getTaskListSortCriteria() {
        return taskListSortCriteria;
    }

    public void changeSortBarTexts() {
        ArrayList<String> descrs = new ArrayList<String>();
        // The company line is added only when a company id above 0 is set and the registry returns
        // a company. So the bar gets either one text or two, and the sort description is always
        // last.
        if (ApplicationPreferences.getInstance().getCompanyId() > 0) {
            QuatenusCompany company = ManeageableCompaniesRegistry.getCurrentCompany(getContext());
            if (company != null) {
                List<Task> taskList = activity.getTaskList();
                if (taskList != null) {
                    descrs.add(getResources().getString(R.string.tasks_for) + " "
                            + company.getCode() + " (" + taskList.size() + "/" + activity.getTotalTasksForCurrentCompany() + ")");
                } else {
                    descrs.add(getResources().getString(R.string.tasks_for) + " "
                            + company.getCode());
                }
            }
        }
        descrs.add(taskListSortCriteria.getLocalizedDescription(activity));
        sortBar.setText(descrs, GestureBar.Cues.BOTH);
    }

    /**
     * Static nested class, so it holds the fragment only through the explicit field.
     */
    private static class RefreshHandler extends SyncRefreshHandler {
        private final SwipeRefreshLayout refreshLayout;
        private final TodoListFragment fragment;

        RefreshHandler(SwipeRefreshLayout refreshLayout, TodoListFragment fragment) {
            super();
            this.refreshLayout = refreshLayout;
            this.fragment = fragment;
        }


        @Override
        public void start(boolean background) {
            // The isAdded check keeps the overlay from being touched while the fragment is
            // detached.
            if (fragment.isAdded()) {
                fragment.listviewGray.setVisibility(View.VISIBLE);
            }
            super.start(background);
        }

        @Override
        protected void onSyncDone() {
            // On completion the overlay is hidden, the spinner stopped and the list reloaded. Any
            // exception is logged instead of thrown, and nothing happens if the fragment is
            // detached.
            if (fragment.isAdded()) {
                try {
                    fragment.listviewGray.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    fragment.activity.resetList();
                } catch (Exception e) {
                    LogUtils.printException(e);
                }
            }
        }

        @Override
        protected String[] getSyncAuthorities() {
            // The sync authorities this handler follows.
            return new String[]{"com.lorlarel.tasks", "com.lorlarel.tasktypes"};
        }
    }

    private class SyncTasksContentObserver extends ContentObserver {
        private final TodoListFragment mFragment;

        public SyncTasksContentObserver(Handler handler, TodoListFragment fragment) {
            super(handler);
            this.mFragment = fragment;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The old one-argument callback passes a null URI, which leads to a plain list reload.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri != null) {
                // A "start" state only restores the spinner when the handler reports a sync in
                // progress. Any other state, or no URI at all, reloads the list.
                String status = uri.getQueryParameter("state");
                if (QObjects.equals(status, "start")) {
                    if (mFragment.mRefreshHandler.isSyncing()) {
                        mFragment.mRefreshLayout.setRefreshing(true);
                        mFragment.mRefreshHandler.start(false);
                    }
                } else {
                    mFragment.activity.resetList();
                }
            } else {
                mFragment.activity.resetList();
            }
        }
    }
}
