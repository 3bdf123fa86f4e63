/*
 * Lets a caller pick one folder of the current company and get back its id and description.
 * getCallerIntent packs the preselection, title and filter flags into extras, and onCreate starts
 * a background LoadContainersTask. When the task finishes, onContainersLoaded filters the folders
 * into two index-aligned lists: the containers field and the adapter's row names. A tap maps its
 * row position back through that alignment, sets a RESULT_OK intent and finishes.
 * getResultForIntent reads that intent on the caller's side, and onDestroy cancels a load still
 * running so its result is never delivered.
 */
package com.bravaren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;

import com.jaredrummler.cyanea.app.CyaneaAppCompatActivity;
import com.dornevan.R;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.ticket.loaders.ContainerFlatTicketLoader;
import com.dornevan.web.dal.GetContainersFlatResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one folder (container) of the current company from a flat list. The chosen
 * folder is returned in the result intent; read it with getResultForIntent.
 */
public class ContainersFlatChooserActivity extends CyaneaAppCompatActivity {

    /**
     * The company's root folder, hidden unless asked for.
     */
    private static final int ROOT_CONTAINER_ID = 1;

    /**
     * Extra keys are qualified with the full class name, so they cannot clash with other extras in
     * the same intent.
     */
    private static final String EXTRA_SELECTED_CONTAINER_ID = "com.bravaren.activity.ContainersFlatChooserActivity.SELECTED_CONTAINER_ID";
    private static final String EXTRA_TITLE = "com.bravaren.activity.ContainersFlatChooserActivity.TITLE";
    private static final String EXTRA_SHOW_ROOT = "com.bravaren.activity.ContainersFlatChooserActivity.SHOW_ROOT";
    private static final String EXTRA_SHOW_UNAUTHORIZED = "com.bravaren.activity.ContainersFlatChooserActivity.SHOW_UNAUTHORIZED";
    private static final String EXTRA_RESULT_CONTAINER_ID = "com.bravaren.activity.ContainersFlatChooserActivity.RESULT_CONTAINER_ID";
    private static final String EXTRA_RESULT_CONTAINER_NAME = "com.bravaren.activity.ContainersFlatChooserActivity.RESULT_CONTAINER_NAME";

    /**
     * Row i of the list view shows containers.get(i); onItemClick and the preselection both depend
     * on this alignment.
     */
    private final List<GetContainersFlatResult> containers = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView emptyView;
    private LoadContainersTask loadTask;

    /**
     * The intent that opens the chooser.
     *
     * @param selectedContainerId the folder shown as chosen
     * @param title               the screen title; null for the default one
     * @param showRoot            whether the company's root folder is offered
     * @param showUnauthorized    whether folders the user may not use are offered
     */
    public static Intent getCallerIntent(Context context, int selectedContainerId, String title, boolean showRoot,
                                         boolean showUnauthorized) {
        Intent intent = new Intent(context, ContainersFlatChooserActivity.class);
        intent.putExtra(EXTRA_SELECTED_CONTAINER_ID, selectedContainerId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHOW_ROOT, showRoot);
        intent.putExtra(EXTRA_SHOW_UNAUTHORIZED, showUnauthorized);
        return intent;
    }

    /**
     * The folder chosen, as (id, name); both null when the intent holds no choice.
     */
    public static Pair<Integer, String> getResultForIntent(Context context, Intent data) {
        // Data is null when the chooser finished without setResult, for example after the up
        // arrow, so a cancelled choice gives (null, null) instead of failing.
        if (data == null || !data.hasExtra(EXTRA_RESULT_CONTAINER_ID)) {
            return new Pair<>(null, null);
        }
        // The 0 default is never used because hasExtra was checked above.
        return new Pair<>(data.getIntExtra(EXTRA_RESULT_CONTAINER_ID, 0), data.getStringExtra(EXTRA_RESULT_CONTAINER_NAME));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_containers_flat_chooser);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A null title extra falls back to the default string resource.
            actionBar.setTitle(title != null ? title : getString(R.string.containers_flat_chooser_title));
        }

        listView = findViewById(R.id.containers_flat_chooser_list);
        emptyView = findViewById(R.id.containers_flat_chooser_empty);
        // The adapter starts empty. The single-choice row layout together with CHOICE_MODE_SINGLE
        // lets setItemChecked mark the preselected folder with a check.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid in containers because the adapter rows were built from the
                // same filtered list.
                GetContainersFlatResult container = containers.get(position);
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT_CONTAINER_ID, container.getContainerId());
                data.putExtra(EXTRA_RESULT_CONTAINER_NAME, container.getDescription());
                // The result has to be set before finish() for the caller to receive it.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // The text view shows a loading message until onContainersLoaded swaps it for the
        // empty-list message.
        emptyView.setText(R.string.generic_loading);
        loadTask = new LoadContainersTask(this);
        loadTask.execute();
    }

    private void onContainersLoaded(List<GetContainersFlatResult> loaded) {
        // Both filters default to false, so the root folder and unauthorized folders are hidden
        // unless the caller asked for them. A missing preselection reads as -1.
        boolean showRoot = getIntent().getBooleanExtra(EXTRA_SHOW_ROOT, false);
        boolean showUnauthorized = getIntent().getBooleanExtra(EXTRA_SHOW_UNAUTHORIZED, false);
        int selectedId = getIntent().getIntExtra(EXTRA_SELECTED_CONTAINER_ID, -1);

        // Clearing first keeps containers in step with the adapter, which is cleared below.
        containers.clear();
        List<String> names = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (GetContainersFlatResult container : loaded) {
            // Only the first entry with a given id is kept; ids.contains is a linear scan, so this
            // loop costs quadratic time in the number of folders.
            if (ids.contains(container.getContainerId())) {
                continue;
            }
            if (!showRoot && container.getContainerId() == ROOT_CONTAINER_ID) {
                continue;
            }
            // isAuthorized yields a Boolean. Comparing with Boolean.TRUE treats null as not
            // authorized and avoids unboxing null.
            if (!showUnauthorized && !Boolean.TRUE.equals(container.isAuthorized())) {
                continue;
            }
            ids.add(container.getContainerId());
            containers.add(container);
            // A null description becomes an empty row instead of being dropped, so rows stay
            // aligned with containers.
            names.add(container.getDescription() == null ? "" : container.getDescription());
        }

        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();

        // ids is aligned with containers, so its index is the row. Example: loaded ids 1, 5, 5, 7,
        // all authorized, showRoot false, gives ids [5, 7]; a preselected 7 checks row 1, and a
        // preselected 9 checks nothing.
        int selected = ids.indexOf(selectedId);
        if (selected >= 0) {
            listView.setItemChecked(selected, true);
        }

        emptyView.setText(R.string.containers_flat_chooser_empty);
        // The message is visible only when filtering left no rows.
        emptyView.setVisibility(containers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without a result, which the caller reads as no choice.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so onContainersLoaded never runs on a
            // destroyed activity.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Reads the folders of the current company; onPostExecute is not called once cancelled.
     */
    private static class LoadContainersTask extends AsyncTask<Void, Void, List<GetContainersFlatResult>> {

        private final ContainersFlatChooserActivity activity;
        /**
         * The application context is what doInBackground uses, so the background work touches no
         * activity context.
         */
        private final Context context;

        LoadContainersTask(ContainersFlatChooserActivity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
        }

        @Override
        protected List<GetContainersFlatResult> doInBackground(Void... params) {
            ApplicationPreferences preferences = AppPrefs.get(context);
            // This runs off the main thread. The folders are those of the company id stored in the
            // preferences at the time the task runs.
            return new ContainerFlatTicketLoader(preferences.getCompanyId()).load(context, preferences, true, false, null);
        }

        @Override
        protected void onPostExecute(List<GetContainersFlatResult> result) {
            // onPostExecute runs on the main thread, so the activity may update its views here.
            activity.onContainersLoaded(result);
        }
    }
}
