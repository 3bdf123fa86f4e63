/*
 * Binds task rows for the task list screen and turns a change of state on a row into a saved,
 * synced task. In getView, each row gets a cached holder from getViewHolder and is then filled
 * from the task at its position by setHolderDataFromPosition: colours, three content lines chosen
 * by the data perspective, a state selector or image flipper, and an optional summary panel. Two
 * timers keep rows moving: a Handler rotates the shown resource or location for the WHO and WHERE
 * perspectives, and a single-thread executor switches between start and end dates every four
 * seconds. A new state picked on a row's selector goes through onValueChanged. That path may ask
 * which resources it applies to, may request MyDocs documents and wait in onDocsResult, and then
 * saves the task, shows a comment or confirmation dialog and syncs according to preferences.
 */
package com.dornevan.components.taskmanagement.adpaters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.google.common.primitives.Ints;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.audio.AudioEventData;
import com.dornevan.audio.interfaces.IAudioManager;
import com.dornevan.broker.Broker;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.adpaters.interfaces.IPlayAudioCommentButton;
import com.dornevan.components.taskmanagement.adpaters.interfaces.IRecordButton;
import com.dornevan.components.taskmanagement.dataprovider.cell.CellDataProviderFactory;
import com.dornevan.components.taskmanagement.dataprovider.summary.SummaryViewProvider;
import com.dornevan.components.taskmanagement.db.contract.TaskDocTypeConfiguration;
import com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized;
import com.dornevan.components.taskmanagement.dialogs.UsersPickerDialog;
import com.dornevan.components.taskmanagement.docs.DocsResponse;
import com.dornevan.components.taskmanagement.docs.MyDocsListener;
import com.dornevan.components.taskmanagement.docs.MyDocsUtils;
import com.dornevan.components.taskmanagement.dos.CuesInformationHolder;
import com.dornevan.components.taskmanagement.dos.DataPerspective;
import com.dornevan.components.taskmanagement.dos.ImageFlipperDataProvider;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.SummaryStatusInfo;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.broker.SummaryBrokerMessage;
import com.dornevan.components.taskmanagement.dos.dataprovider.CellContentInfo;
import com.dornevan.components.taskmanagement.engine.IManageableFieldEngine;
import com.dornevan.components.taskmanagement.engine.OwnerManageableFieldEngine;
import com.dornevan.components.taskmanagement.engine.ResourceManageableFieldEngine;
import com.dornevan.components.taskmanagement.fragments.task.TodoListFragment;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IAudioCommentsManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IStatusChangeEventManager;
import com.dornevan.components.taskmanagement.utils.StateControlDataBuilder;
import com.dornevan.components.taskmanagement.utils.TaskUtils;
import com.dornevan.components.taskmanagement.view.AutoCompleteCommentUserTextView;
import com.dornevan.components.taskmanagement.view.Watermark;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.ColorUtils;
import com.dornevan.utils.ImageUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.utils.ViewUtils;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;
import com.lorlarel.base.config.IUsabilityCuesConfigurationProvider;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.lorlarel.base.preferences.TeamEditionPreferences;
import com.bravaren.controls.image.ImageFlipper;
import com.bravaren.controls.image.ImageHolder;
import com.bravaren.controls.selector.IImageValueSelectorObserver;
import com.bravaren.controls.selector.ImageValueSelector;
import com.bravaren.controls.selector.ImageValueSelectorDescriptor;
import com.bravaren.controls.vumeter.VUMeter;
import com.bravaren.controls.vumeter.VUMeterController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the list adapter, as the observer of each row's state selector (onValueChanged,
 * getTitleForDialog) and as the receiver of MyDocs results (onDocsResult), so one instance carries
 * a pending status change from the first callback to the last.
 */
public class TodoListItemAdapter extends ArrayAdapter<Task> implements IImageValueSelectorObserver<Status, Task>, MyDocsListener {


    /**
     * Caches the views of one inflated row, stored as the row's tag, plus per-row state:
     * taskPosition is the list index last bound into it, textColor the contrast colour used for
     * its text and summaryExpanded whether its summary panel is open.
     */
    public static class TodoListItemViewHolder {
        public TableRow taskItemRow;
        public Button taskType;
        public TextView description;
        public TextView line1;
        public TextView line2;
        public TextView line3;
        public Watermark watermark;
        public TextView stateDescription;
        public ImageFlipper imageFlipper;
        public RelativeLayout parentLayout;
        public ImageValueSelector stateSelector;
        public TextSwitcher startDateSwitcherTitle;
        public TextSwitcher startDateSwitcherData;
        public Animation taskStatusAnimation;
        public int taskPosition;
        public int textColor;
        public boolean summaryExpanded;
        public TableLayout summaryContent;
        public LinearLayout suppliedView;
        public ImageView commentsButton;
        public ImageView detailButton;
    }

    protected static final String LOG_TAG = "TodoListItemAdapter";
    private static final boolean DBG = false;

    /**
     * Interval in milliseconds handed to the ImageFlipper of each row that getViewHolder binds.
     */
    private final int PHOTO_ANIMATION_TIME_LAPSE = 500;

    private final TodoTaskListActivity activity;
    private final TodoListFragment todoListFragment;
    /**
     * Backing list shared with ArrayAdapter; its positions are the indexes used by holders,
     * cellContentInfos and expandedSummaries.
     */
    private List<Task> items;

    /**
     * Drives cellDataRunnable; it is non-null only after setHandler ran for WHO or WHERE and until
     * removeCallBacks or the next setHandler drops it.
     */
    private Handler handler;
    private Runnable cellDataRunnable;
    private List<CellContentInfo> cellContentInfos;
    private Map<Integer, ImageFlipperDataProvider> imageFlipperDataProviders;
    private DataPerspective perspective;
    /**
     * Open or closed summary flag per list index, read each time a holder is bound so an expanded
     * summary survives view recycling.
     */
    private List<Boolean> expandedSummaries;

    private CuesInformationHolder cuesInformationHolder;

    /**
     * Set while the comments dialog is open; state selector changes are ignored meanwhile, so a
     * second status change cannot start on top of the one being commented.
     */
    private boolean isShowingCommentsDialog = false;
    /**
     * Selector descriptors for tasks whose field engine is an OwnerManageableFieldEngine;
     * descriptorsResource serves tasks with a ResourceManageableFieldEngine.
     */
    private List<ImageValueSelectorDescriptor<?>> descriptorsOwner;
    private List<ImageValueSelectorDescriptor<?>> descriptorsResource;
    /**
     * Single worker thread that runs updateTaskDatesRunnable, which reschedules itself every four
     * seconds until the activity is finishing or destroyed.
     */
    final ScheduledThreadPoolExecutor executor;
    Runnable updateTaskDatesRunnable;
    /**
     * Alternates between 0 and 1; at 0 the rows show start dates and at 1 end dates.
     */
    private int mDateSwitchCount;
    private static final String EMPTY = "";
    private ListView parent;
    /**
     * File name returned by the audio manager for the comment being recorded; the record button
     * sets it, addCommentToTask moves it into the saved comment, and the skip button deletes the
     * file.
     */
    private String audioCommentFileName;
    /**
     * Holders keyed by task local id, so a status change or timer can reach a task's row without
     * scanning the list; refresh clears it and getViewHolder refills it as rows are bound.
     */
    private Map<Integer, TodoListItemViewHolder> viewHolders = new HashMap<Integer, TodoListItemViewHolder>();

    // Pending status change data kept while waiting for the MyDocs result
    private List<Pair<TaskDocTypeConfiguration, Long>> mTempDocTypes;
    private Task mTempTask;
    private Status mTempNewStatus;
    private Status mTempOldTaskStatus;
    private Map<Integer, Status> mTempOldTaskResources;
    private Map<Integer, Long> mTempOldTaskResourcesChangedEpoch;
    private int[] mTempResourceLocalIds;

    /**
     * Needs items to be non-null, since its size is logged straight away. Builds both runnables,
     * the per-task bookkeeping and the two descriptor sets, starts the date alternation on the
     * executor and, for WHO and WHERE, the content rotation.
     */
    public TodoListItemAdapter(TodoTaskListActivity activity, TodoListFragment fragment, ListView parent, List<Task> items,
                               DataPerspective currentPerspective) {
        super(activity, R.layout.todo_task_list_item, items);

        log("ctor: " + items.size());

        this.parent = parent;
        this.activity = activity;
        this.todoListFragment = fragment;
        this.items = items;
        this.perspective = currentPerspective;

        // Runs on the handler's thread once per animation-speed interval. It advances each task's
        // content index, rebinds every registered holder with the new index, and reposts itself
        // while this adapter's perspective is still the activity's current one and the handler is
        // set.
        cellDataRunnable = new Runnable() {
            @Override
            public synchronized void run() {
                log("cellDataRunnable .::. run");

                // CALC INDEXES TO BE USED BY LINES FROM CELL
                for (CellContentInfo cellContentInfo : cellContentInfos) {
                    cellContentInfo.setContentIndex(calculateContentIndex(cellContentInfo.getPosition(), cellContentInfo.getContentIndex()));
                }

                // GET DATA FROM CELL
                refreshViewHolders();

                // Once the activity switches perspective the runnable stops reposting, so an
                // adapter left behind no longer rebinds rows.
                if (activity.getCurrentPerspective() == perspective) {

                    IUsabilityCuesConfigurationProvider cueConfig = ServiceFactory.getInstance().getService(
                            IUsabilityCuesConfigurationProvider.class, activity);

                    // A missing configuration service or a handler cleared by removeCallBacks ends
                    // the loop here.
                    if (cueConfig != null && handler != null) {
                        handler.postDelayed(this, cueConfig.getAnimationSpeedMillis());
                    }
                }
            }

            // Returns contentIndex plus one, wrapped back to 0 once it reaches the item count for
            // the perspective: the resources for WHO, or geo areas plus geo entities plus waypoint
            // coordinates for WHERE. Any other perspective yields 0. Example: WHERE with 2 areas,
            // 1 entity and 0 waypoints has a count of 3, so index 2 becomes 3 and wraps to 0.
            private int calculateContentIndex(int position, int contentIndex) {
                log("calculateContentIndex");

                Task currentTask = items.get(position);
                contentIndex++; // prepare for next content index
                switch (perspective) {
                    case WHO:
                        return contentIndex >= currentTask.getTaskResources().size() ? 0 : contentIndex;
                    case WHERE:
                        return contentIndex >= currentTask.getGeoAreas().size() + currentTask.getGeoEntitites().size()
                                + currentTask.getWaypointCoordinates().size() ? 0 : contentIndex;
                }
                return 0;
            }
        };

        this.cellContentInfos = new ArrayList<CellContentInfo>();
        this.cuesInformationHolder = new CuesInformationHolder(activity);

        descriptorsOwner = StateControlDataBuilder.buildTaskListStateControlDescriptors(getContext());
        descriptorsResource = StateControlDataBuilder.buildUserListStateControlDescriptors(getContext());

        // Runs on the executor thread. For each registered holder whose position is still inside
        // the list, it recomputes the contrast colour from the task colour and updates the date
        // switchers, then schedules its own next run through updateTaskDates.
        updateTaskDatesRunnable = new Runnable() {
            @Override
            public void run() {
                log("updateTaskDatesRunnable");

                synchronized (viewHolders) {
                    // Iterates a copy of the key set rather than the live map.
                    Set<Integer> viewHolderKeys = new HashSet<Integer>(viewHolders.keySet());
                    for (Integer holderKey : viewHolderKeys) {
                        final TodoListItemViewHolder holder = viewHolders.get(holderKey);
                        if (holder != null) {
                            // Skips holders whose stored position no longer exists, for example
                            // after the list shrank.
                            if (items != null && holder.taskPosition < items.size()) {
                                Task task = items.get(holder.taskPosition);
                                if (task != null) {

                                    // The task colour must map to a string Color.parseColor
                                    // accepts; otherwise it throws IllegalArgumentException on
                                    // this worker thread.
                                    int currentColor = Color.parseColor(ColorUtils.getQuatenusColor(task.getTaskColor()));
                                    int contrastColor = ColorUtils.contrastColorWithHSVCriteria(currentColor);

                                    updateTaskDate(task, holder, contrastColor);
                                }
                            }
                        }
                    }
                }
                // Called after the loop, so every row in one pass shows the same kind of date
                // before the counter flips.
                updateTaskDates();
            }

        };

        // Starting at 0 means the first pass shows start dates.
        this.mDateSwitchCount = 0;
        this.executor = new ScheduledThreadPoolExecutor(1);

        mTempDocTypes = null;
        mTempTask = null;
        mTempNewStatus = null;
        mTempResourceLocalIds = null;
        // Order matters: the executor starts the date loop, bluidExtendedInfo then creates the
        // cellContentInfos entries, and setHandler resets their indexes before posting the first
        // rotation.
        executor.execute(updateTaskDatesRunnable);
        bluidExtendedInfo();
        setHandler();
    }

    /**
     * Stops the content rotation by removing pending posts and dropping the handler; with the
     * handler null, the runnable's repost check also fails. setHandler starts the rotation again.
     */
    public void removeCallBacks() {
        if (handler != null && cellDataRunnable != null) {
            handler.removeCallbacks(cellDataRunnable);
            handler = null;
        }
    }

    /**
     * Rebuilds cellContentInfos, imageFlipperDataProviders and expandedSummaries from the current
     * items, skipping null tasks. Entries are added in list order, so their indexes match list
     * positions as long as no task is null. Existing rotation indexes and expanded flags are
     * discarded.
     */
    public void bluidExtendedInfo() {
        log("bluidExtendedInfo");

        expandedSummaries = new ArrayList<Boolean>();
        imageFlipperDataProviders = new HashMap<Integer, ImageFlipperDataProvider>();
        cellContentInfos = new ArrayList<CellContentInfo>();
        if (items != null) {
            for (int i = 0; i != items.size(); i++) {
                Task task = items.get(i);
                if (task != null) {
                    cellContentInfos.add(new CellContentInfo(i, task.getTaskLocalID()));
                    imageFlipperDataProviders.put(i, new ImageFlipperDataProvider(i, true));
                    expandedSummaries.add(false);
                }
            }
        }
    }

    /**
     * Reuses convertView when one is given, otherwise inflates a row without attaching it, and
     * then fills it for the position. Binding position 0 marks the cue information for refreshing.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        log("getView");

        if (position == 0) {
            cuesInformationHolder.setNeedsRefreshing(true);
        }

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.todo_task_list_item, null);
        }

        refreshCellData(convertView, position);

        return convertView;
    }

    /**
     * Gets or creates the holder, fills it from the task and stores it as the row's tag, so the
     * next reuse of this row finds the holder in getViewHolder.
     */
    private void refreshCellData(View row, int position) {
        log("refreshCellData");
        TodoListItemViewHolder holder = getViewHolder(row, position);
        setHolderDataFromPosition(holder, position);
        row.setTag(holder);
    }

    /**
     * Synchronized on the adapter. Looks up the views only once per row, then reapplies the
     * settings that differ between tasks on a recycled row: archive watermark, selector
     * descriptors and permissions, comments button visibility, summary state and flipper pictures.
     * Finally it registers the holder under the task local id.
     */
    private synchronized TodoListItemViewHolder getViewHolder(final View finalView, int position) {
        Log.i("MYTEAM", "getViewHolder - " + position);
        log("getViewHolder");

        QuatenusCompany currentCompany =  ManeageableCompaniesRegistry.getCurrentCompany(activity);
        TodoListItemViewHolder holder = (TodoListItemViewHolder) finalView.getTag();

        if (holder == null) {

            holder = new TodoListItemViewHolder();

            holder.taskItemRow = (TableRow) finalView.findViewById(R.id.task_item_row);
            holder.taskType = (Button) finalView.findViewById(R.id.task_item_border);
            holder.description = (TextView) finalView.findViewById(R.id.task_description);
            holder.line1 = (TextView) finalView.findViewById(R.id.content_line_1);
            holder.line2 = (TextView) finalView.findViewById(R.id.content_line_2);
            holder.line3 = (TextView) finalView.findViewById(R.id.content_line_3);
            holder.watermark = (Watermark) finalView.findViewById(R.id.archived_watermark);
            holder.imageFlipper = (ImageFlipper) finalView.findViewById(R.id.image_flipper);
            holder.parentLayout = (RelativeLayout) finalView.findViewById(R.id.lines_content_relative_layout);
            holder.stateSelector = (ImageValueSelector) finalView.findViewById(R.id.state_selector);
            holder.stateDescription = (TextView) finalView.findViewById(R.id.state_description);
            holder.startDateSwitcherTitle = (TextSwitcher) finalView.findViewById(R.id.date_switchertitle);
            holder.startDateSwitcherData = (TextSwitcher) finalView.findViewById(R.id.date_switcherdata);
            holder.summaryContent = (TableLayout) finalView.findViewById(R.id.summary_content);
            holder.suppliedView = (LinearLayout) finalView.findViewById(R.id.supplied_view);
            holder.commentsButton = (ImageView) finalView.findViewById(R.id.comments_summary);
            holder.detailButton = (ImageView) finalView.findViewById(R.id.detail_summary);
        }

        // Reapplied on every bind because the holder may come from a recycled row.
        holder.imageFlipper.setTimeLapseMillis(PHOTO_ANIMATION_TIME_LAPSE);

        Task task = getItem(position);
        boolean archived = task.isArchived();

        // A per-user archive flag, when present, overrides the task's general archived flag.
        if (task.getArchivedForUser() != null) {
            archived = task.getArchivedForUser();
        }

        holder.watermark.setParentLayout(holder.parentLayout);
        holder.watermark.setArchived(archived);
        holder.watermark.setText(activity.getResources().getString(R.string.generic_archived));

        List<ImageValueSelectorDescriptor<?>> currentStateSelectorDescriptors = null;
        // Tasks with any other engine type get null descriptors.
        if (task.getManageableFieldEngine() instanceof OwnerManageableFieldEngine) {
            currentStateSelectorDescriptors = descriptorsOwner;
        } else if (task.getManageableFieldEngine() instanceof ResourceManageableFieldEngine) {
            currentStateSelectorDescriptors = descriptorsResource;
        }

        holder.stateSelector.setDescriptors(currentStateSelectorDescriptors);
        holder.stateSelector.addObserver(this);

        // STATE SELECTOR CLICKABLE IN ACCORDANCE TO USER TYPE
        if (currentCompany != null &&
                TaskUtils.canEditTasks(activity, currentCompany.getUserType(), false)) {

            // Only users whose type may edit tasks in the current company can tap the selector and
            // see the comments button; without a current company the selector is not clickable.
            holder.stateSelector.setClickable(true);
            holder.stateSelector.setLongClickable(true);

            // In both branches the selector may change state only when the signed-in user is a
            // resource of the task or its owner; otherwise canChangeState gets false.
            holder.stateSelector
                    .canChangeState((!task.isTaskResource(ApplicationPreferences.getInstance(activity).getUserId())
                            && task.getOwnerUserID() != ApplicationPreferences.getInstance(activity).getUserId()) ? false : true);

            holder.commentsButton.setVisibility(View.VISIBLE);

        } else {

            holder.stateSelector.setClickable(false);
            holder.stateSelector.setLongClickable(false);

            holder.stateSelector
                    .canChangeState((!task.isTaskResource(ApplicationPreferences.getInstance(activity).getUserId())
                            && task.getOwnerUserID() != ApplicationPreferences.getInstance(activity).getUserId()) ? false : true);

            holder.commentsButton.setVisibility(View.INVISIBLE);
        }

        // A TextSwitcher holds the two TextViews its factory creates. The factory is installed
        // only when no child exists yet, so a recycled row keeps its pair, and updateTaskDate
        // later colours children 0 and 1.
        if (holder.startDateSwitcherTitle.getChildAt(0) == null) {
            holder.startDateSwitcherTitle.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    log("makeView");
                    TextView textView = new TextView(finalView.getContext(), null, android.R.attr.textAppearanceSmall);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    textView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                    return textView;
                }
            });
        }
        if (holder.startDateSwitcherData.getChildAt(0) == null) {
            holder.startDateSwitcherData.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    log("makeView2");
                    TextView textView = new TextView(finalView.getContext(), null, android.R.attr.textAppearanceMedium);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    textView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                    return textView;
                }
            });
        }
        // Positions without a stored flag, such as tasks added after bluidExtendedInfo ran, are
        // treated as collapsed.
        if (expandedSummaries.size() > position) {
            holder.summaryExpanded = expandedSummaries.get(position);
        } else {
            holder.summaryExpanded = false;
        }

        // For WHO and WHERE the pictures come from the perspective's data provider: a non-empty
        // list replaces the flipper's images, an empty list clears them and null leaves them as
        // they were.
        if (perspective != DataPerspective.WHAT) {
            List<ImageHolder> imageHolders = CellDataProviderFactory.getDataProviderForPerspective(perspective).getPictures(
                    items.get(position), activity);

            if (imageHolders != null && imageHolders.size() > 0) {
                holder.imageFlipper.setImageHolders(imageHolders);
            } else if (imageHolders != null && imageHolders.size() == 0) {
                holder.imageFlipper.setImageHolders(null);
            }

            // Marks the provider for this position as fed, so setImageFlippersNeedRefresh can flag
            // it again on the next refresh.
            if (imageFlipperDataProviders != null && imageFlipperDataProviders.get(position) != null) {
                imageFlipperDataProviders.get(position).setNeedsToBeFed(false);
            }
        }

        // Only the first holder bound for a task id is kept until refresh clears the map; later
        // binds of the same task into another row do not replace it.
        synchronized (viewHolders) {
            if (!viewHolders.containsKey(task.getTaskLocalID())) {
                viewHolders.put((int) task.getTaskLocalID(), holder);
            }
        }
        return holder;
    }

    private void setHolderDataFromPosition(TodoListItemViewHolder holder, int position) {
        log(perspective.toString() + ":" + position);

        Task task = items.get(position);

        if (task != null) {
            List<ImageValueSelectorDescriptor<?>> currentStateSelectorDescriptors = null;
            if (task.getManageableFieldEngine() instanceof OwnerManageableFieldEngine) {
                currentStateSelectorDescriptors = descriptorsOwner;
            } else if (task.getManageableFieldEngine() instanceof ResourceManageableFieldEngine) {
                currentStateSelectorDescriptors = descriptorsResource;
            }

            holder.stateSelector.setDescriptors(currentStateSelectorDescriptors);
            holder.stateSelector.addObserver(this);

            // Stays 0 when the task has no colour; 0 is then used as the text colour and as the
            // input to the icon lightness test.
            int contrastColor = 0;

            String taskColor = task.getTaskColor();

            // The row background is a desaturated version of the task colour, while the text uses
            // a contrast colour derived from the full colour.
            if (taskColor != null && !taskColor.equals("")) {
                int baseColor = Color.parseColor(ColorUtils.getQuatenusColor(taskColor));
                contrastColor = ColorUtils.contrastColorWithHSVCriteria(baseColor);
                holder.taskItemRow.setBackgroundColor(getDessaturatedRGBColor(baseColor));
            } else {
                holder.taskItemRow.setBackgroundColor(Color.TRANSPARENT);
            }

            setTaskTypeColor(task, holder);

            // A task number of 0 shows the description followed by the sync-due label in
            // parentheses; numbered tasks show their full description.
            if(task.getTaskNumber() == 0){
                holder.description.setText(String.format("%s (%s)", task.getDescription(), getContext().getResources().getString(R.string.sync_due_lbl)));
            } else {
                holder.description.setText(task.getFullDescription());
            }
            // A document icon is drawn left of the description only when the task has document
            // type configurations. The black variant is used when the contrast colour's lightness
            // is below 0.5, and the white one otherwise.
            List<TaskDocTypeConfiguration> docTypeConfigurations = task.getTaskDocTypeConfigurationList();
            boolean showDocIcon = !docTypeConfigurations.isEmpty();
            boolean darkColor = ColorUtils.getLightness(contrastColor) < 0.5;
            holder.description.setCompoundDrawablesWithIntrinsicBounds(
                    showDocIcon ? darkColor ? R.drawable.ic_qdoc_black_18dp : R.drawable.ic_qdoc_white_18dp : 0, 0, 0,
                    0);
            holder.description.setTextColor(contrastColor);

            holder.line1.setTextColor(contrastColor);
            holder.line2.setTextColor(contrastColor);
            holder.line3.setTextColor(contrastColor);

            setLine1(task, holder, position);
            setLine2(task, holder, position);
            setLine3(task, holder, position);
            setMediaContent(task, holder, position);

            // Tags both buttons with the list index so their click handlers can find the task.
            holder.commentsButton.setTag(position);
            holder.detailButton.setTag(position);
            // An expanded summary gets a fresh summary view on each bind; suppliedView is emptied
            // first so views do not pile up.
            if (holder.summaryExpanded) {
                holder.summaryContent.setVisibility(View.VISIBLE);
                holder.suppliedView.removeAllViews();
                holder.suppliedView.addView(SummaryViewProvider.getInstance().getSummaryView(perspective, items.get(position), this, activity));
            } else {
                holder.summaryContent.setVisibility(View.GONE);
            }
            // Stored for the timers and sendCloseMessage, which find the task through this index.
            holder.taskPosition = position;
            holder.textColor = contrastColor;

            // Keeps the rotation entry for this task pointing at the position it is now shown at;
            // the loop stops at the first entry with the same task id.
            for (CellContentInfo info : cellContentInfos) {
                if (info.getTaskID() == task.getTaskLocalID()) {
                    info.setPosition(position);
                    break;
                }
            }

        }
    }

    /**
     * Empties the holder map and flags every image flipper provider for refeeding. With reload
     * true, the list view rebinds its visible rows through getView, which registers their holders
     * again; with false only refreshViewHolders runs.
     */
    public void refresh(boolean reload) {
        log("refresh");
        synchronized (viewHolders) {
            viewHolders.clear();
        }
        setImageFlippersNeedRefresh();
        if (reload) {
            this.notifyDataSetChanged();
        } else {
            refreshViewHolders();
        }

    }

    /**
     * Opens the summary panel of a row whose tag holds a holder, and throws NullPointerException
     * when it holds none. For a position inside the list it records the open state, arms a click
     * on the panel that closes it, and publishes OPEN_SUMMARY on the TASK_SUMMARY topic with the
     * row and list view; other positions do nothing.
     */
    public void showSummaryForItemWithView(View row, final int position) {
        log("showSummaryForItemWithView");
        final TodoListItemViewHolder holder = (TodoListItemAdapter.TodoListItemViewHolder) row.getTag();
        if (holder == null) {
            throw new NullPointerException("Null or invalid view! Can't show summary for item with this view...");
        }
        if (items.size() > position) {
            View summaryView = SummaryViewProvider.getInstance().getSummaryView(perspective, items.get(position), TodoListItemAdapter.this, activity);
            // The summary view fills the row's height and takes only the width its content needs.
            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
            tableRowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tableRowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.suppliedView.removeAllViews();
            holder.suppliedView.addView(summaryView);
            holder.summaryContent.setVisibility(View.VISIBLE);
            holder.summaryExpanded = true;
            expandedSummaries.set(position, true);
            // Tapping the open panel hides it and calls sendCloseMessage, which also reloads the
            // list.
            holder.summaryContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.summaryContent.setVisibility(View.GONE);
                    holder.summaryExpanded = false;
                    sendCloseMessage(position, v);
                    v.setTag(holder);
                }

            });
            row.setTag(holder);
            summaryView.setLayoutParams(tableRowParams);

            SummaryStatusInfo info = new SummaryStatusInfo();
            info.setOpen(true);
            info.setPosition(position);
            info.setView(row);
            Broker.getInstance().publish(
                    TaskManagementBrokerTopic.TASK_SUMMARY,
                    new SummaryBrokerMessage(TaskManagementBrokerMessage.OPEN_SUMMARY, info, parent));
        }
    }

    /**
     * Acts only when the task's holder is registered. It clears the expanded flag in the holder
     * and in the list, reloads the adapter so rows rebind without the panel, then publishes
     * CLOSE_SUMMARY with the position and view.
     */
    private void sendCloseMessage(int position, View view) {
        log("sendCloseMessage");
        Task task = getItem(position);
        final TodoListItemViewHolder holder = viewHolders.get((int) task.getTaskLocalID());
        if (holder != null) {
            holder.summaryExpanded = false;
            expandedSummaries.set(position, false);
            refresh(true);
            SummaryStatusInfo info = new SummaryStatusInfo();
            info.setOpen(false);
            info.setPosition(position);
            info.setView(view);
            Broker.getInstance().publish(
                    TaskManagementBrokerTopic.TASK_SUMMARY,
                    new SummaryBrokerMessage(TaskManagementBrokerMessage.CLOSE_SUMMARY, info, parent));
        }
    }

    /**
     * Closes the summary of a tagged row if it is open; rows without a holder or with a closed
     * summary are left as they are.
     */
    public void dismissSummaryFromView(View view) {
        log("dismissSummaryFromView");
        TodoListItemViewHolder holder = (TodoListItemViewHolder) view.getTag();
        if (holder != null) {
            if (holder.summaryExpanded) {
                holder.summaryContent.setVisibility(View.GONE);
                sendCloseMessage(holder.taskPosition, view);
            }

        }
    }

    /**
     * Flips mDateSwitchCount between 0 and 1 (0 becomes 1, while 1 becomes 2 and resets to 0),
     * then schedules the next date pass four seconds later. Once the activity is finishing or
     * destroyed, the executor is shut down instead, which ends the loop.
     */
    private synchronized void updateTaskDates() {
        log("updateTaskDates");
        ++mDateSwitchCount;
        if (this.mDateSwitchCount > 1) {
            this.mDateSwitchCount = 0;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            executor.shutdown();
            return;
        }
        executor.schedule(updateTaskDatesRunnable, 4, TimeUnit.SECONDS);
    }

    /**
     * Builds the title and date text on the calling thread and applies them on the UI thread. Even
     * counts show the start label and date in the given colour. Odd counts show the end label and
     * date in a colour the data provider picks from the task and the given colour. Both children
     * of each switcher are coloured so the shown and hidden views match.
     */
    private synchronized void updateTaskDate(Task task, final TodoListItemViewHolder holder, int dateInfoColor) {
        log("updateTaskDate");
        String dateString;
        String dateStringTitle;

        int color;
        if ((this.mDateSwitchCount % 2) == 0) {
            dateStringTitle = activity.getResources().getString(R.string.generic_start);
            dateString = CellDataProviderFactory.getDataProviderForPerspective(perspective).getStartDateInfo(task, activity);
            color = dateInfoColor;
        } else {
            dateStringTitle = activity.getResources().getString(R.string.generic_end);
            dateString = CellDataProviderFactory.getDataProviderForPerspective(perspective).getFinishDateInfo(task, activity);
            color = CellDataProviderFactory.getDataProviderForPerspective(perspective).getDateInfoColor(task, activity, dateInfoColor);
        }

        final String dateStringTitleFinal = dateStringTitle;
        final String dateStringFinal = dateString;
        final int colorFinal = color;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.startDateSwitcherTitle.setText(dateStringTitleFinal);
                holder.startDateSwitcherData.setText(dateStringFinal);
                TextView tv = (TextView) holder.startDateSwitcherTitle.getChildAt(0);
                tv.setTextColor(colorFinal);
                tv = (TextView) holder.startDateSwitcherData.getChildAt(0);
                tv.setTextColor(colorFinal);
                tv = (TextView) holder.startDateSwitcherTitle.getChildAt(1);
                tv.setTextColor(colorFinal);
                tv = (TextView) holder.startDateSwitcherData.getChildAt(1);
                tv.setTextColor(colorFinal);
            }
        });
    }

    /**
     * Converts the colour to HSV and cuts the saturation to a fifth when it is 0.5 or more; weaker
     * saturation is left alone. Example: saturation 0.8 becomes 0.16 while 0.4 stays 0.4; hue and
     * value never change.
     */
    private int getDessaturatedRGBColor(int rgbColor) {
        log("getDessaturatedRGBColor");
        float[] cR = new float[3];
        Color.colorToHSV(rgbColor, cR);
        if (cR[1] >= 0.50) {
            cR[1] *= 0.20F;
        }
        return Color.HSVToColor(cR);
    }

    /**
     * Colours the left border button with the task status colour. For status codes S and P it also
     * pulses the button from full to 30% opacity in 400 ms steps, starting after 2 s and reversing
     * forever. Other codes clear a pulse left on a recycled row. The archive watermark is
     * refreshed with the per-user override as well.
     */
    private void setTaskTypeColor(Task task, TodoListItemViewHolder holder) {
        log("setTaskTypeColor");
        char taskStatusCode = task.getTaskStatus().getCode();

        if (taskStatusCode == 'S' || taskStatusCode == 'P') {

            holder.taskStatusAnimation = new AlphaAnimation(1.0f, 0.30f);
            holder.taskStatusAnimation.setDuration(400);
            holder.taskStatusAnimation.setStartOffset(2000); // Start animation after 2 seconds
            holder.taskStatusAnimation.setInterpolator(new LinearInterpolator());
            holder.taskStatusAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            // Reverse animation at the end so the button will fade back in
            holder.taskStatusAnimation.setRepeatMode(Animation.REVERSE);
            holder.taskType.startAnimation(holder.taskStatusAnimation);

        } else if (holder.taskStatusAnimation != null) {
            holder.taskType.clearAnimation();
        }
        // Color.parseColor throws IllegalArgumentException if the status colour string is not a
        // colour it recognises.
        holder.taskType.setBackgroundColor(Color.parseColor(task.getTaskStatus().getColor()));
        holder.taskType.setVisibility(View.VISIBLE);

        boolean archived = task.isArchived();

        if (task.getArchivedForUser() != null) {
            archived = task.getArchivedForUser();
        }

        holder.watermark.setArchived(archived);
    }

    private synchronized void setLine1(Task task, TodoListItemViewHolder holder, int position) {
        log("setLine1");
        List<String> line1 = CellDataProviderFactory.getDataProviderForPerspective(perspective).getLine1(task, activity);
        holder.line1.setText(line1 == null || line1.size() == 0 ? null : line1.get(0));
    }

    private synchronized void setLine2(Task task, TodoListItemViewHolder holder, int position) {
        log("setLine2");
        if (this.perspective == DataPerspective.WHAT) {
            List<String> line2 = CellDataProviderFactory.getDataProviderForPerspective(this.perspective).getLine2(task, activity);
            if (line2 == null || line2.size() == 0) {
                holder.line2.setText(null);
            } else {
                holder.line2.setText(line2.get(0));
            }
        } else {
            List<String> line2 = CellDataProviderFactory.getDataProviderForPerspective(this.perspective).getLine2(task, activity);
            String text = null;

            if (line2 != null && line2.size() > 0) {
                if (cellContentInfos.size() > position) {
                    if (line2.size() > cellContentInfos.get(position).getContentIndex()) {
                        text = line2.get(cellContentInfos.get(position).getContentIndex());
                    }
                }
            } else {
                switch (this.perspective) {
                    case WHERE:
                        text = activity.getResources().getString(R.string.no_locals_defined);
                        break;
                    case WHO:
                        text = activity.getResources().getString(R.string.no_resources_defined);
                        break;
                    case WHAT:
                        break;

                }
            }

            holder.line2.setText(text);
        }
    }

    private synchronized void setLine3(Task task, TodoListItemViewHolder holder, int position) {
        log("setLine3");

        if (this.perspective == DataPerspective.WHAT) {
            holder.line3.setText(null);
        } else {
            List<String> line3 = CellDataProviderFactory.getDataProviderForPerspective(this.perspective).getLine3(task, activity);
            String text = null;
            if (line3 != null && line3.size() > 0) {
                if (cellContentInfos.size() > position) {
                    if (line3.size() > cellContentInfos.get(position).getContentIndex()) {
                        text = line3.get(cellContentInfos.get(position).getContentIndex());
                    }
                }
            }
            holder.line3.setText(text);
        }
    }

    /**
     * Loads the task and its current status into the state selector, then picks the visible media:
     * the selector for WHAT, the image flipper for WHO and WHERE. The flipper turns to the current
     * content index only when it has more than one image, which keeps picture and text lines in
     * step.
     */
    private void setMediaContent(Task task, TodoListItemViewHolder holder, int position) {
        log("setMediaContent");
        final IManageableFieldEngine statefuleEntity = task.getManageableFieldEngine();

        holder.stateSelector.setAuxiliaryData(task);
        holder.stateSelector.updateCurrentValue(statefuleEntity.getStatus());
        holder.stateSelector.setCurrentValue(statefuleEntity.getStatus());

        switch (perspective) {
            case WHAT:
                holder.imageFlipper.setVisibility(View.GONE);
                holder.stateSelector.setVisibility(View.VISIBLE);
                break;
            case WHERE:
            case WHO:
                holder.stateSelector.setVisibility(View.GONE);
                List<ImageHolder> imageHolders = holder.imageFlipper.getImageHolders();
                if (imageHolders != null) {
                    int size = imageHolders.size();
                    if (size > 0) {
                        holder.imageFlipper.setVisibility(View.VISIBLE);
                        if (size > 1) {
                            if (cellContentInfos.size() > position) {
                                holder.imageFlipper.flipImage(cellContentInfos.get(position).getContentIndex());
                            }
                        }
                    }
                } else {
                    // A null image list hides the flipper; an empty list leaves its visibility
                    // unchanged.
                    holder.imageFlipper.setVisibility(View.GONE);
                }
                break;
        }

        setStateDescription(task, holder);
    }

    /**
     * The status text is shown only when the selector is visible, the perspective is not WHO and
     * text cues are enabled; its colour is the contrast of the task colour.
     */
    private void setStateDescription(Task task, TodoListItemViewHolder holder) {
        log("setStateDescription");
        if (holder.stateSelector.getVisibility() == View.VISIBLE && this.perspective != DataPerspective.WHO) {
            int baseColor = Color.parseColor(ColorUtils.getQuatenusColor(task.getTaskColor()));
            holder.stateDescription.setTextColor(ColorUtils.contrastColorWithHSVCriteria(baseColor));
            holder.stateDescription.setText(task.getManageableFieldEngine().getStatus().getDescription());

            if (cuesInformationHolder.isShowTextCues()) {
                holder.stateDescription.setVisibility(View.VISIBLE);
            } else {
                holder.stateDescription.setVisibility(View.GONE);
            }

        } else {
            holder.stateDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Called by a row's state selector. It is ignored while the comments dialog is open or when
     * the chosen status is the same object as the current one. Moving to S from R or P first asks
     * which resources the change applies to; other changes go straight through with no resource
     * ids.
     */
    @Override
    public void onValueChanged(Status newValue, final Task task) {
        log("onValueChanged");
        if (!isShowingCommentsDialog) {
            Status currentStatus = task.getManageableFieldEngine().getStatus();
            if (newValue != currentStatus) {
                if (newValue.getCode() == 'S'
                        && (currentStatus.getCode() == 'R'
                        || currentStatus.getCode() == 'P')) {
                    showResourceChooserDialog(task, newValue);
                } else {
                    onValueChanged(task, newValue);
                }
            }
        }
    }

    private void onValueChanged(Task task, Status newValue) {
        onValueChanged(task, newValue, new int[0]);
    }

    /**
     * Collects the task's resources that have a positive user id, loads those users and shows a
     * multi-choice picker with nothing preselected. The chosen users are mapped back to resource
     * local ids, so a user linked to two resources selects both. With no user-backed resources,
     * the change proceeds with an empty id array.
     */
    private void showResourceChooserDialog(final Task task, final Status newValue) {
        Set<Integer> idsToGetFromServer = new HashSet<>();
        for (TaskResource resource : task.getTaskResources()) {
            if (resource.getUserId() > 0) {
                idsToGetFromServer.add(resource.getUserId());
            }
        }
        if (idsToGetFromServer.size() > 0) {
            IPlannableUserManager plannableUserManager = ServiceFactory.getInstance()
                    .getService(IPlannableUserManager.class, activity.getApplicationContext());
            int[] plannableUserIds = Ints.toArray(idsToGetFromServer);
            List<PlannableUser> usersFromTask = plannableUserManager.getFromIds(plannableUserIds);
            new UsersPickerDialog(activity,
                    activity.getString(R.string.filter_task_users),
                    new UsersPickerDialog.SelectDevicesDialogListener() {
                        @Override
                        public void onUserSelected(PlannableUser... users) {
                            Set<Integer> selectedUserIds = new HashSet<>();
                            for (PlannableUser user : users) {
                                selectedUserIds.add(user.getId());
                            }

                            Set<Integer> resourceLocalIds = new HashSet<>();
                            for (TaskResource taskResource : task.getTaskResources()) {
                                if (selectedUserIds.contains(taskResource.getUserId())) {
                                    resourceLocalIds.add(taskResource.getLocalId());
                                }
                            }

                            onValueChanged(task, newValue, Ints.toArray(resourceLocalIds));
                        }
                    },
                    UsersPickerDialog.PickerMode.MULTIPLE_CHOICE,
                    new ArrayList<PlannableUser>(), // Do not pre-select any users
                    usersFromTask).show();
        } else {
            onValueChanged(task, newValue);
        }
    }

    /**
     * Applies the change to the in-memory task first, after snapshotting the task status and each
     * resource's status and change time by local id. It then gathers MyDocs document types: those
     * from onBeforeTaskStatusChange, plus either types for the task status when the user's own
     * change moved it, or types for each resource whose status code changed. With no document
     * types the change is committed at once; otherwise the pending fields are filled and MyDocs is
     * called, and onDocsResult finishes or rolls back.
     */
    private void onValueChanged(Task task, Status newStatus, int[] resourceLocalIds) {

        long currentUserId = ApplicationPreferences.getInstance(activity).getUserId();
        boolean isUserResource = task.isTaskResource(currentUserId);  // Checked before the status change

        // Gather old resource statuses in case we must rollback in onDocsResult
        Map<Integer, Status> oldTaskResources = new HashMap<>();
        Map<Integer, Long> oldTaskResourcesChangedEpoch = new HashMap<>();
        for (TaskResource resource : task.getTaskResources()) {
            oldTaskResources.put(resource.getLocalId(), resource.getTaskUserStatus());
            oldTaskResourcesChangedEpoch.put(resource.getLocalId(), resource.getTaskUserStatusChangedEpoch());
        }
        Status oldTaskStatus = task.getTaskStatus();

        // Get required/optional document types
        List<Pair<TaskDocTypeConfiguration, Long>> docTypes =
                MyDocsUtils.onBeforeTaskStatusChange(task, newStatus);

        // A resource changes only its own user status; the task status may change as a result and
        // is compared by code afterwards. The addAll calls below write into the list from
        // onBeforeTaskStatusChange, so that list must be modifiable.
        if (isUserResource) {
            task.setTaskUserStatus(newStatus, currentUserId);

            // if this status change caused the task status to change, then get MyDocs doc types for task status
            Status newTaskStatus = task.getTaskStatus();
            if (newTaskStatus != null &&
                    (oldTaskStatus == null || oldTaskStatus.getCode() != newTaskStatus.getCode())) {
                docTypes.addAll(MyDocsUtils.getDocumentTypes(task, false, null, oldTaskStatus, newTaskStatus));
            }
        } else {
            // Copies are taken before and after, so per-resource changes can be compared pairwise
            // even if setTaskStatus replaces the resource list.
            List<TaskResource> oldTaskResourcesList = new ArrayList<>(task.getTaskResources());
            task.setTaskStatus(newStatus, resourceLocalIds);
            List<TaskResource> newTaskResourcesList = new ArrayList<>(task.getTaskResources());
            if (oldTaskResourcesList.size() == newTaskResourcesList.size()) {
                // In this path, we know size is the same and same order so
                // compare each pair of task resources so see if any
                // individual task user status changed
                int max = oldTaskResourcesList.size();
                for (int i=0; i<max ; i++) {
                    TaskResource oldTaskResource = oldTaskResourcesList.get(i);
                    TaskResource newTaskResource = newTaskResourcesList.get(i);

                    boolean newTaskResourcePopulated =
                            newTaskResource != null &&
                            newTaskResource.getTaskUserStatus() != null;

                    // A change counts when the new status exists and the old resource or status
                    // was missing or had another code. Documents are requested for the user id
                    // when it is positive, otherwise for the device id.
                    boolean statusChanged = newTaskResourcePopulated &&
                            (oldTaskResource == null ||
                             oldTaskResource.getTaskUserStatus() == null ||
                             oldTaskResource.getTaskUserStatus().getCode() !=
                                     newTaskResource.getTaskUserStatus().getCode());

                    if (statusChanged) {
                        // Get MyDocs doc type for task status
                        docTypes.addAll(MyDocsUtils.getDocumentTypes(task, true,
                                newTaskResource.getUserId() > 0 ?
                                        newTaskResource.getUserId() : newTaskResource.getDeviceId(),
                                oldTaskResource == null ? null : oldTaskResource.getTaskUserStatus(),
                                newTaskResource.getTaskUserStatus()));
                    }
                }
            }
        }

        // Either change task status or call MyDocs (if any MyDocs doc types required/optional)
        if (docTypes.isEmpty()) {
            changeTaskStatus(task, newStatus, resourceLocalIds);
        } else {
            // These fields are the only link to onDocsResult, so one pending change is held at a
            // time.
            this.mTempDocTypes = docTypes;
            this.mTempTask = task;
            this.mTempNewStatus = newStatus;
            this.mTempResourceLocalIds = resourceLocalIds;
            this.mTempOldTaskStatus = oldTaskStatus;
            this.mTempOldTaskResources = oldTaskResources;
            this.mTempOldTaskResourcesChangedEpoch = oldTaskResourcesChangedEpoch;
            todoListFragment.callMyDocs(docTypes);
        }
    }

    // Callback from MyDocs with the document responses
    @Override
    public void onDocsResult(List<String> result) {
        // Expects one response string per requested doc type, in the same order, and relies on the
        // pending fields set by the three-argument onValueChanged. A count mismatch or a missing
        // required document guid rolls back, reloads the list and shows an error. Otherwise each
        // document with a guid is attached to the task and the change is committed.
        String errorMessage = null;
        if (result != null) {
            // Check # TaskDocument in Task = mTempDocTypes.size() and set error message accordingly
            if (result.size() != mTempDocTypes.size()) {
                // Error, the number of responses should match the number of requested doc types
                errorMessage = activity.getString(R.string.my_docs_response_unable_get_response);
            } else {
                // Get guids from responses
                for (int i = 0, max = mTempDocTypes.size(); i < max; i++) {
                    DocsResponse docsResponse = new DocsResponse(result.get(i));

                    // mTempDocTypes may contain a null TaskDocTypeConfiguration; a new TaskDocument is only
                    // created when it is non-null.
                    Pair<TaskDocTypeConfiguration, Long> docTypeInfo = mTempDocTypes.get(i);
                    if (docTypeInfo.first == null)
                        continue; //If null there was no action required
                    String guid = docsResponse.getDocGuid();

                    // Set error message if required guid is missing
                    if (docTypeInfo.first.isRequired() && TextUtils.isEmpty(guid)) {
                        // The error names the response's doc type when it has one, otherwise the
                        // configured name, otherwise nothing; for example, a configured name
                        // Invoice with an empty response name gives (Invoice).
                        String requiredDocTypeValue =
                                TextUtils.isEmpty(docTypeInfo.first.getDocTypeName()) ? "" : "(" + docTypeInfo.first.getDocTypeName() + ")";
                        String docTypeValue = TextUtils.isEmpty(docsResponse.getDocTypeName()) ? requiredDocTypeValue : "(" + docsResponse.getDocTypeName() + ")";
                        errorMessage = String.format(Locale.getDefault(),
                                activity.getString(R.string.my_docs_response_unable_get_response_required),
                                docTypeValue);
                        break;
                    }

                    // Create TaskDocument
                    if (!TextUtils.isEmpty(guid)) {
                        TaskDocumentNormalized taskDoc = new TaskDocumentNormalized(activity.getApplicationContext(), docsResponse, docTypeInfo.first);
                        // Add TaskDocument to Task
                        mTempTask.addDocument(taskDoc);
                    }
                }
            }

            if (TextUtils.isEmpty(errorMessage)) {
                // We are OK so change task status
                changeTaskStatus(mTempTask, mTempNewStatus, mTempResourceLocalIds);
                errorMessage = null;
            } else {
                // Reset task status and resources back to pre-change status
                mTempTask.setTaskStatus(mTempOldTaskStatus);
                // Rollback restores each resource's status and change time from the snapshots by
                // local id; a resource missing from the snapshot gets null.
                for (TaskResource resource : mTempTask.getTaskResources()) {
                    resource.setTaskUserStatus(mTempOldTaskResources.get(resource.getLocalId()));
                    resource.setTaskUserStatusChangedEpoch(mTempOldTaskResourcesChangedEpoch.get(resource.getLocalId()));
                }
                // Refresh view
                refresh(true);

                // Notify error and return user to a screen where it can triage/retry
                MessageBox.msgBoxOk(activity, activity.getString(R.string.app_medium_name),
                        String.format(Locale.getDefault(), "%s\n\n%s", activity.getString(R.string.task_status_not_changed), errorMessage),
                        null);
            }
        } else {
            // Reset task status and resources back to pre-change status
            mTempTask.setTaskStatus(mTempOldTaskStatus);
            // A null result rolls back the same way, but does not reload the rows or show a
            // message.
            for (TaskResource resource : mTempTask.getTaskResources()) {
                resource.setTaskUserStatus(mTempOldTaskResources.get(resource.getLocalId()));
                resource.setTaskUserStatusChangedEpoch(mTempOldTaskResourcesChangedEpoch.get(resource.getLocalId()));
            }
        }

        // Clear temp data
        mTempDocTypes = null;
        mTempTask = null;
        mTempNewStatus = null;
        mTempResourceLocalIds = null;
        mTempOldTaskStatus = null;
        mTempOldTaskResources = null;
    }

    /**
     * Commits a status change: marks the task for sync, saves it on a new thread, and shows either
     * the comments dialog when the signed-in user is a resource or an OK dialog naming the new
     * status, whose OK runs the sync preference check. A second thread sends the status change
     * notification with the task's extra data and triggers a sync refresh. Finally the task's
     * registered row is rebound.
     */
    private void changeTaskStatus(final Task task, final Status newStatus, int[] resourceLocalIds) {
        boolean isTaskResource = task.isTaskResource(ApplicationPreferences.getInstance(activity).getUserId());
        // Title example: status verb start on task 42 gives START #42; it is computed before the
        // save thread starts.
        String title = task.getManageableFieldEngine().getStatus().getVerb().toUpperCase(Locale.US) + String.format(" #%d", task.getTaskNumber());
        task.setNeedsSync(true);
        new Thread(new Runnable() {

            @Override
            public void run() {
                ServiceFactory.getInstance().getService(TaskManager.class, TodoListItemAdapter.this).insertOrUpdateTask(
                        task, true, true);
            }

        }).start();
        if (isTaskResource) {
            showCommentsDialog(task, title);
        } else {
            showDialog(task, title, String.format(activity.getResources().getString(R.string.status_changed),
                    task.getManageableFieldEngine().getStatus().getDescription().toUpperCase(Locale.US)), true);
        }

        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> taskChanges = task.buildExtraData();
                ServiceFactory.getInstance().getService(IStatusChangeEventManager.class).sendStatusChangeNotification(newStatus, taskChanges, context);
                SyncUtils.TriggerRefresh("com.lorlarel.tasks");
            }
        }).start();

        // Rebinds only when the task's row is registered; otherwise the next getView shows the new
        // status.
        TodoListItemViewHolder holder = viewHolders.get((int) task.getTaskLocalID());
        if (holder != null) {
            setHolderDataFromPosition(holder, holder.taskPosition);
        }
    }

    /**
     * Shows the non-cancelable comment dialog, one at a time. OK saves a typed comment together
     * with any recording, Skip deletes a recording and only syncs, and the record button captures
     * one audio comment. OK and Skip then call checkAndSyncTask on a worker thread.
     */
    public void showCommentsDialog(final Task task, String title) {
        log("showCommentsDialog");
        if (!isShowingCommentsDialog) {

            isShowingCommentsDialog = true;

            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View commentsDialog = vi.inflate(R.layout.insert_comment_dialog, null, false);

            final AutoCompleteCommentUserTextView notes = (AutoCompleteCommentUserTextView) commentsDialog
                    .findViewById(R.id.comment_text);

            final Button okButton = (Button) commentsDialog.findViewById(R.id.ok_button);
            final Button skipButton = (Button) commentsDialog.findViewById(R.id.skip_button);
            final ImageView recButton = (ImageView) commentsDialog.findViewById(R.id.rec_button);
            TextView taskID = (TextView) commentsDialog.findViewById(R.id.title);
            taskID.setText(title);
            final LinearLayout recordLL = (LinearLayout) commentsDialog.findViewById(R.id.record_audio_comment_layout);
            final LinearLayout recordedLL = (LinearLayout) commentsDialog.findViewById(R.id.recorded_audio_comment_layout);
            final TextView durationExceeded = (TextView) commentsDialog.findViewById(R.id.record_audio_message_exceeded_duration);

            final VUMeter vumeter = (VUMeter) commentsDialog.findViewById(R.id.vu_meter);
            vumeter.setVuMeterHeight(20);
            final TextView recordLbl = (TextView) commentsDialog.findViewById(R.id.record_audio_message);
            final VUMeterController vuMeterController = new VUMeterController(vumeter);
            final LinearLayout vuLayout = (LinearLayout) commentsDialog.findViewById(R.id.vu_meter_layout);
            ImageView speakingIcon = (ImageView) commentsDialog.findViewById(R.id.speaking_icon);
            // The record section is visible only when the signed-in user is a resource of the
            // task.
            ViewUtils.setVisible(recordLL, task.isTaskResource(ApplicationPreferences.getInstance(activity).getUserId()));
            // Toggles playback of the recorded file and disables OK and Skip while it plays, so
            // the comment cannot be saved or discarded mid-playback; the stop callback enables
            // them again and unregisters the listener.
            speakingIcon.setOnClickListener(new IPlayAudioCommentButton() {
                boolean isPlaying = false;

                @Override
                public void onClick(View v) {
                    if (!isPlaying) {
                        ServiceFactory.getInstance().getService(IAudioCommentsManager.class, activity).addObserver(this);
                        ServiceFactory.getInstance().getService(IAudioCommentsManager.class, activity).playAudioComment(audioCommentFileName);
                        setButtonsEnabled(false);
                    } else {
                        ServiceFactory.getInstance().getService(IAudioCommentsManager.class, activity).stopAudioCommentPlayback();
                        setButtonsEnabled(true);
                    }
                    isPlaying = !isPlaying;
                }

                @Override
                public void onPlaybackStarted() {
                    //DO NOTHING
                }

                @Override
                public void onPlaybackStopped() {
                    isPlaying = false;
                    setButtonsEnabled(true);
                    ServiceFactory.getInstance().getService(IAudioCommentsManager.class, activity).removeObserver(this);
                }

                @Override
                public void onMaxDurationReached(IAudioManager manager, AudioEventData audioEventData) {
                    //DO NOTHING
                }

                private void setButtonsEnabled(boolean enabled){
                    okButton.setEnabled(enabled);
                    skipButton.setEnabled(enabled);
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyTeamDialogTheme);
            builder.setView(commentsDialog);
            builder.setCancelable(false);

            final Dialog dialog = builder.create();

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShowingCommentsDialog = false;
                }
            });

            View.OnClickListener okButtonLis = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The adapter is set only after the plannable users finish loading, so tapping
                    // OK before then does nothing.
                    ListAdapter adapter = notes.getAdapter();
                    if (adapter != null) {
                        final TaskResourceComment comment = ((AutoCompleteCommentUserAdapter) adapter).getComment();
                        // An empty comment keeps the dialog open and shows an invalid-comment
                        // message.
                        if (!TextUtils.isEmpty(comment.getText())) {
                            dialog.dismiss();
                            isShowingCommentsDialog = false;
                            // Saving and syncing run on a new thread after the dialog is
                            // dismissed, so the UI thread does not wait for the save.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    addCommentToTask(comment, task, false);
                                    checkAndSyncTask(task);
                                }

                            }).start();

                        } else {
                            MessageBox.msgBoxOk(activity, activity.getResources().getString(R.string.my_team),
                                    activity.getResources().getString(R.string.invalid_comment), null);
                        }

                    }

                }

            };
            okButton.setOnClickListener(okButtonLis);

            View.OnClickListener skipButtonLis = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Skipping discards any recording, so its file cannot attach to a
                            // later comment.
                            if (audioCommentFileName != null) {
                                ServiceFactory.getInstance().getService(IAudioCommentsManager.class, activity)
                                        .removeAudioCommentFile(audioCommentFileName);
                                audioCommentFileName = null;
                            }
                            checkAndSyncTask(task);
                        }

                    }).start();

                    isShowingCommentsDialog = false;

                    dialog.dismiss();
                }
            };
            skipButton.setOnClickListener(skipButtonLis);

            IRecordButton recButtonListener = new IRecordButton() {
                boolean isRecording;

                @Override
                public void onClick(View v) {
                    // Starts recording only when none is running and no file exists yet, so each
                    // dialog holds at most one recording; a tap while recording stops it.
                    if (!isRecording && audioCommentFileName == null) {
                        //AUDIO COMMENT INITIALIZATION...
                        isRecording = true;
                        ImageUtils.setBackgroundToView(recButton, activity.getResources().getDrawable(R.drawable.rec_pressed));
                        recordLbl.setText(activity.getResources().getString(R.string.recording_audio_comment));
                        vuLayout.setVisibility(View.VISIBLE);

                        okButton.setEnabled(false);
                        skipButton.setEnabled(false);
                        // OK and Skip stay disabled until recording stops; the VU meter reads its
                        // levels from the manager's recorder.
                        audioCommentFileName = ServiceFactory.getInstance().getService(IAudioCommentsManager.class, activity)
                                .startAudioCommentRecording();
                        final IAudioCommentsManager audioManager = ServiceFactory.getInstance().getService(IAudioCommentsManager.class, activity);
                        audioManager.addObserver(this);
                        vuMeterController.setMediaRecorder(audioManager.getRecorder());
                        vuMeterController.start();
                    } else if (isRecording) {
                        stopRecording();
                    }
                }

                @Override
                public void onPlaybackStarted() {
                    //DO NOTHING
                }

                @Override
                public void onPlaybackStopped() {
                    //DO NOTHING
                }

                // When the manager reports the maximum duration, recording stops and the
                // exceeded-duration message is shown.
                @Override
                public void onMaxDurationReached(IAudioManager manager, AudioEventData audioEventData) {
                    stopRecording();
                    durationExceeded.setVisibility(View.VISIBLE);
                    ServiceFactory.getInstance().getService(IAudioCommentsManager.class, activity).removeObserver(this);
                }

                // Switches the dialog from the record layout to the recorded layout, stops the
                // meter, unregisters from the audio manager and enables OK and Skip again.
                private void stopRecording(){
                    isRecording = false;
                    ImageUtils.setBackgroundToView(recButton, activity.getResources().getDrawable(R.drawable.rec_normal));
                    ServiceFactory.getInstance().getService(IAudioCommentsManager.class, activity).stopAudioCommentRecording();
                    final IAudioCommentsManager audioManager = ServiceFactory.getInstance().getService(IAudioCommentsManager.class, activity);
                    audioManager.removeObserver(this);
                    vuMeterController.stop();
                    recordLbl.setVisibility(View.GONE);
                    vumeter.setVisibility(View.GONE);
                    vuLayout.setVisibility(View.GONE);
                    recordLL.setVisibility(View.GONE);
                    recordedLL.setVisibility(View.VISIBLE);
                    okButton.setEnabled(true);
                    skipButton.setEnabled(true);
                }
            };
            recButton.setOnClickListener(recButtonListener);
            // Starts with no users; the async task below fills it with the company's plannable
            // users and then attaches it to the text view, which suggests names after one typed
            // character.
            AutoCompleteCommentUserAdapter commentUserAdapter = new AutoCompleteCommentUserAdapter(activity, new ArrayList<PlannableUser>(), notes);

//region Async Task
            BaseAsyncTask.execSimple(getContext(),
                    context -> new ArrayList<>(ServiceFactory.getInstance().getService(IPlannableUserManager.class, context)
                            .getPlannableUsersForCompany(ApplicationPreferences.getInstance().getCompanyId())),
                    plannableUsers -> {
                        if (activity != null) {
                            commentUserAdapter.setItems(plannableUsers);
                            notes.setAdapter(commentUserAdapter);
                            notes.setThreshold(1);
                            notes.setOnItemClickListener(commentUserAdapter);
                        }
                    });
//endregion

            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The window size is set before show so the dialog wraps its content.
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);

            dialog.show();
        }
    }

    /**
     * Runs the sync preference check for the task's company; when it returns false no sync was
     * started, so the registered rows are rebound on the UI thread.
     */
    private void checkAndSyncTask(Task t) {
        log("checkAndSyncTask");
        boolean found = syncTaskAcordingToPrefs(t.getCompanyId());
        if (!found) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshViewHolders();
                }

            });

        }
    }

    /**
     * Reads the task sync preference. Setting 1 asks the user whether to sync now: button value 0
     * starts all syncs on a new thread, and any other answer rebinds the rows. Setting 2 starts
     * all syncs at once. It returns true for those two settings and false otherwise. Every call
     * publishes RELOAD_TASKS on the TASK_EDIT topic.
     */
    private boolean syncTaskAcordingToPrefs(int companyId) {
        log("syncTaskAcordingToPrefs");
        boolean result = false;

        if (TeamEditionPreferences.getInstance(activity).getTaskSync() == 1) {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int button) {
                    if (button == 0) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                SyncUtils.startAllSyncsNow();
                            }

                        }).start();

                    } else {
                        refreshViewHolders();
                    }
                }
            };
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int style = R.style.dialog_style;
                    MessageBox.msgBoxYesNo(activity, R.string.my_team, R.string.msg_dialog_ask_sync_task, listener, false, style);
                }
            });
            result = true;
        } else if (TeamEditionPreferences.getInstance(activity).getTaskSync() == 2) {
            result = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            SyncUtils.startAllSyncsNow();
        }

        Broker.getInstance().publish(TaskManagementBrokerTopic.TASK_EDIT, TaskManagementBrokerMessage.RELOAD_TASKS);
        return result;
    }

    /**
     * Fills the comment with the current time in whole seconds (1,234,567 ms gives 1,234), the
     * task id, the user id and the user name. It moves any recorded audio file name into the
     * comment and clears the shared field so it is not reused. It then adds the comment to the
     * task, saves it and publishes REFRESH_TASKS; it is called on a worker thread.
     */
    private void addCommentToTask(TaskResourceComment comment, Task task, boolean forceSync) {
        log("addCommentToTask");
        int userID = ApplicationPreferences.getInstance(activity).getUserId();
        comment.setCommentDate(System.currentTimeMillis() / 1000);
        comment.setNeedsSync(true);
        comment.setTaskID(task.getTaskID());
        comment.setUserID(userID);
        PlannableUser user = ServiceFactory.getInstance().getService(IPlannableUserManager.class, activity)
                .getPlannableUser(task.getCompanyId(), userID);
        comment.setUserName(user.getName());
        if (audioCommentFileName != null) {
            comment.setAudioCommentFileName(new String(audioCommentFileName));
            audioCommentFileName = null;
        }
        task.getResourcesComments().add(comment);
        task.setNeedsSync(true);
        ServiceFactory.getInstance().getService(TaskManager.class, activity).insertOrUpdateTask(task, true, forceSync);
        Broker.getInstance().publish(TaskManagementBrokerTopic.TASK_EDIT, TaskManagementBrokerMessage.REFRESH_TASKS);
    }

    /**
     * Restarts the rotation. It cancels any running one, then for WHO and WHERE creates a Handler
     * on the calling thread's looper, resets every content index to 0 and posts cellDataRunnable
     * after the configured animation delay. For WHAT no handler remains, so no rotation runs.
     */
    public void setHandler() {
        log("setHandler");
        if (handler != null) {
            handler.removeCallbacks(cellDataRunnable);
            handler = null;
        }

        if (perspective.equals(DataPerspective.WHO) || perspective.equals(DataPerspective.WHERE)) {
            if (handler == null) {
                handler = new Handler();
            }
            for (CellContentInfo info : cellContentInfos) {
                info.setContentIndex(0);
            }
            handler.postDelayed(
                    cellDataRunnable,
                    ServiceFactory.getInstance().getService(IUsabilityCuesConfigurationProvider.class, activity)
                            .getAnimationSpeedMillis());
        }

    }

    /**
     * Shows a message dialog whose OK button runs the sync preference check for the task's
     * company.
     */
    private void showDialog(final Task task, String title, String msg, boolean syncChanges) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_style);

        builder.setTitle(title);
        builder.setMessage(msg);
        String buttonText = activity.getResources().getString(R.string.generic_ok);

        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                syncTaskAcordingToPrefs(task.getCompanyId());
            }

        });
        builder.show();
    }

    /**
     * Flags every image flipper provider as needing data again; getViewHolder clears the flag when
     * it rebinds a WHO or WHERE row.
     */
    private void setImageFlippersNeedRefresh() {
        log("setImageFlippersNeedRefresh");
        for (ImageFlipperDataProvider actDataProvider : imageFlipperDataProviders.values()) {
            actDataProvider.setNeedsToBeFed(true);
        }
    }

    /**
     * Rebinds each registered holder at the position it last showed, which is how timer ticks and
     * sync answers refresh visible rows without rebuilding views.
     */
    private void refreshViewHolders() {
        log("refreshViewHolders");
        for (TodoListItemViewHolder holder : viewHolders.values()) {
            setHolderDataFromPosition(holder, holder.taskPosition);
        }
    }

    /**
     * Builds the state dialog title with the task number: the user-state title when the signed-in
     * user is a resource of the task, the task-state title otherwise, and an empty string for
     * null.
     */
    @Override
    public String getTitleForDialog(Task task) {
        log("getTitleForDialog");
        String message = "";
        if (task instanceof Task && task != null) {
            if (task.isTaskResource(ApplicationPreferences.getInstance(activity).getUserId())) {
                message = String.format(activity.getResources().getString(R.string.user_state_dialog_title),
                        String.valueOf(task.getTaskNumber()));
            } else {
                message = String.format(activity.getResources().getString(R.string.task_state_dialog_title),
                        String.valueOf(task.getTaskNumber()));
            }
        }
        return message;
    }

    /**
     * Debug output is written only when DBG is true.
     */
    protected static void log(String msg) {
        if (DBG)
            Log.d(LOG_TAG, msg);
    }

}
