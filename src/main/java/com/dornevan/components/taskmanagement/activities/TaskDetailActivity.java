/*
 * Shows one task in a five-page swipeable pager (task, operation, notes, locals, documents), with
 * buttons to add, edit or close. Callers set the task, the page to open and the extra button's
 * image and listener through static setters before launching. initActivity builds the page titles,
 * the adapter and the fragment list, then starts a thread that only posts finalLoadResults to
 * finalLoadHandler. updateResultsInUi refreshes every fragment and closes the progress dialog. The
 * add and edit buttons check edit permission, pass their state to TaskEditActivity through its
 * static setters, finish this activity and start the editor.
 */
package com.dornevan.components.taskmanagement.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Optional;
import com.dornevan.components.taskmanagement.IMyTeamButtonConfigurator;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.fragments.task.view.TaskCommentsDetailFragment;
import com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2;
import com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailFragment;
import com.dornevan.components.taskmanagement.fragments.task.view.TaskLocalsDetailFragment;
import com.dornevan.components.taskmanagement.fragments.task.view.TaskOperationDetailFragment;
import com.dornevan.components.taskmanagement.utils.TaskUtils;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.ActivityUtils;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.lorlarel.base.utils.MyTeamPermissions;
import com.elsatix.activity.QuatenusFragmentActivity;
import com.elsatix.activity.QuatenusFragmentInterface;
import com.elsatix.page.TitleProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.apache.commons.lang3.StringUtils;

public class TaskDetailActivity extends QuatenusFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Indexed by pager position in both TaskFragmentAdapter.getItem and onPageSelected, so its
     * order must match TITLES.
     */
    private ArrayList<QuatenusFragmentInterface> fragments = new ArrayList<QuatenusFragmentInterface>();
    /**
     * Static, so it must be set with setTask before the activity starts; initActivity reads
     * task.getTaskLocalID(), which throws a NullPointerException if none was set.
     */
    private static Task task;
    private FragmentPagerAdapter mAdapter;
    /**
     * Runs on loadThread but does no work there; it only posts finalLoadResults to
     * finalLoadHandler.
     */
    private Runnable loadInformation=new Runnable(){
        public void run(){
            finalLoadHandler.post(finalLoadResults);  // Nothing to do in the working thread
        }
    };
    /**
     * Kept only so editCurrentTask and insertNewTask can pass the value on to TaskEditActivity;
     * initControls takes the visible button's image from IMyTeamButtonConfigurator instead.
     */
    private static int otherButtonImageResourceID;
    private static View.OnClickListener otherButtonClickListener;
    /**
     * Page shown first; onPause sets it back to 0, so a value set for one launch does not carry
     * into later launches.
     */
    private static int initialFragment=0;


    public TaskDetailActivity() {
        super();
    }

    public void initActivity(Bundle savedInstanceState) {

        ActivityUtils.setOrientationForActivity(this,480);
        // Stays open until updateResultsInUi calls stopProgressDialog.
        beginProgressDialog(getResources().getString(R.string.task));

        // Defines the page order and, through getCount, the page count of five; each entry must
        // line up with the fragment added at the same index below.
        ArrayList<String> TITLES = new ArrayList<String>();
        TITLES.add(StringUtils.capitalize(getResources().getString(R.string.task)));
        TITLES.add(StringUtils.capitalize(getResources().getString(R.string.operation)));
        TITLES.add(StringUtils.capitalize(getResources().getString(R.string.notes)));
        TITLES.add(StringUtils.capitalize(getResources().getString(R.string.locals)));
        TITLES.add(StringUtils.capitalize(getResources().getString(R.string.documents)));


        // The adapter reads the outer fragments list directly, so it serves the fragments added
        // after this point.
        this.mAdapter = new TaskFragmentAdapter(TITLES, this.getSupportFragmentManager());

        this.mPager = findViewById(R.id.pager);
        this.mPager.setAdapter(this.mAdapter);

        this.mIndicator = findViewById(R.id.indicator);
        this.mIndicator.setViewPager(this.mPager);
        this.mIndicator.setOnPageChangeListener(this);

        // Emptied first, so running initActivity again cannot add a second set of five and shift
        // every index.
        fragments.clear();

        fragments.add(TaskDetailFragment.newInstance());
        fragments.add(TaskOperationDetailFragment.newInstance());
        fragments.add(TaskCommentsDetailFragment.newInstance());
        fragments.add(TaskLocalsDetailFragment.newInstance());
        fragments.add(TaskDetailDigitalObjectFragment2.newInstance(task.getTaskLocalID(),false));

        // Must come after the adapter is set, because it selects a page of that adapter.
        this.mPager.setCurrentItem(initialFragment);

        initControls();
        loadThread=new Thread(loadInformation, "loadInformationThread");
        loadThread.start();
    }


    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.view_task_title);
    }

    @Override
    public boolean needInternetAccess() {
        return false;
    }

    @Override
    public String getWindowTitle() {
        return getResources().getString(R.string.view_task_title);

    }
    @Override
    public void onFinish(boolean success, String message) {

    }


    @Override
    public void updateResultsInUi() {
        // Refreshes the fragments in page order, including pages not currently visible.
        for (QuatenusFragmentInterface f:fragments){
            f.refresh();
        }
        stopProgressDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_detail_view;
    }

    @Override
    public String getEntityDescription() {
        return getResources().getString(R.string.task);
    }

    @Override
    public boolean showWaitDialog() {
        return false;
    }

    @Override
    public String getIssueToInform() {
        return null;
    }

    @Override
    public boolean validatePreferences() {
        return false;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Refreshes the page that has just become current, so each tab shows fresh data when it is
     * reached; this depends on list index i matching pager position i.
     */
    @Override
    public void onPageSelected(int i) {
        fragments.get(i).refresh();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
    /**
     * Serves pages from the outer fragments list and titles for the indicator.
     */
    class TaskFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {

        private final ArrayList<String> TITLES;

        public TaskFragmentAdapter(final ArrayList<String> titles, FragmentManager fm) {

            super(fm);
            TITLES = titles;
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter keeps the fragments it has created in the FragmentManager, so
            // it asks for a position again only when no fragment for that position is held there.
            return fragments.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return TITLES.size();
        }

        @Override
        public String getTitle(int position) {

            // The modulo keeps the index in range: with five titles, position 7 gives index 2, the
            // notes title.
            return TITLES.get(position % TITLES.size());
        }
    }

    public static Task getTask() {
        return task;
    }

    public static void setTask(Task task) {
        TaskDetailActivity.task = task;
    }
    private void initControls() {

        ImageButton otherButton=(ImageButton) findViewById(R.id.btn_other);
        // The configurator service is fetched twice, once for the click listener and once for the
        // drawable resource id.
        otherButton.setOnClickListener(ServiceFactory.getInstance().getService(IMyTeamButtonConfigurator.class,this).getMenuButtonListener(this));
        otherButton.setImageDrawable(getResources().getDrawable(ServiceFactory.getInstance().getService(IMyTeamButtonConfigurator.class,this).getMenuButtonId()));

        ImageButton addButton = (ImageButton) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                insertNewTask();
            }
        });

        ImageButton editButton = (ImageButton) findViewById(R.id.btn_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                editCurrentTask();
            }
        });

        ImageButton listButton = (ImageButton) findViewById(R.id.btn_list);
        listButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
            }
        });


    }

    /**
     * The permission check runs only when a current company exists; without one, editing goes
     * ahead. Because TaskEditActivity's static fields are set before it starts, it opens on the
     * same task object that this activity was showing.
     */
    protected void editCurrentTask() {
        QuatenusCompany currentCompany= ManeageableCompaniesRegistry.getCurrentCompany(this);
        if (currentCompany != null && !TaskUtils.canEditTasks(this,currentCompany.getUserType(),true)){
            return;
        }
        Intent i = new Intent(this, TaskEditActivity.class);
        TaskEditActivity.setTask(task);
        TaskEditActivity.setOtherButtonImageResourceID(getOtherButtonImageResourceID());
        TaskEditActivity.setOtherButtonClickListener(getOtherButtonClickListener());

        // Finishing before startActivity takes this screen out of the back stack, so leaving the
        // editor does not return here.
        this.finish();
        startActivity(i);

    }

    /**
     * The local task hides the static field, so the task being viewed stays as it was; the editor
     * receives a fresh Task prepared by initializeForInsert.
     */
    private void insertNewTask() {
        QuatenusCompany currentCompany= ManeageableCompaniesRegistry.getCurrentCompany(this);
        if (currentCompany != null && !TaskUtils.canEditTasks(this,currentCompany.getUserType(),true)){
            return;
        }
        Task task=new Task();
        task.initializeForInsert(this);
        Intent i = new Intent(this, TaskEditActivity.class);
        TaskEditActivity.setTask(task);
        TaskEditActivity.setOtherButtonImageResourceID(getOtherButtonImageResourceID());
        TaskEditActivity.setOtherButtonClickListener(getOtherButtonClickListener());
        this.finish();
        startActivity(i);
    }

    public static int getOtherButtonImageResourceID() {
        return otherButtonImageResourceID;
    }

    public static void setOtherButtonImageResourceID(int otherButtonImageResourceID) {
        TaskDetailActivity.otherButtonImageResourceID = otherButtonImageResourceID;
    }

    public static View.OnClickListener getOtherButtonClickListener() {
        return otherButtonClickListener;
    }

    public static void setOtherButtonClickListener(View.OnClickListener otherButtonClickListener) {
        TaskDetailActivity.otherButtonClickListener = otherButtonClickListener;
    }

    /**
     * Takes effect in the next initActivity call and is reset to 0 in onPause.
     */
    public static void setInitialFragment(int initialFragment) {
        TaskDetailActivity.initialFragment = initialFragment;
    }

    @Override
    protected void buildTitleBar() {
        // Optional is used only to hide the action bar when there is one; the 0 returned from
        // transform is discarded.
        Optional.fromNullable(this.getSupportActionBar()).transform(supportActionBar -> {
            supportActionBar.hide();
            return 0;
        });

        // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.DKGRAY);
        }

        this.setContentView(getLayoutId());
    }

    @Override
    protected void onPause() {
        // Reset before super.onPause so the next launch opens on the first page unless
        // setInitialFragment is called again.
        initialFragment=0;
        super.onPause();
    }

    @Override
    public LinkedHashSet<QuatenusPermission> getPermissions() {
        return MyTeamPermissions.get();
    }
}
