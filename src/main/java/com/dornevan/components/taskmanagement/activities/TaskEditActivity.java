/*
 * Edits one task across five pager tabs, then validates it, handles status changes, optionally
 * asks an external documents app for status-triggered documents, and stores the result. The task
 * under edit is static and must be set through setTask before the activity starts; initActivity
 * reads it and builds the static tab fragments that the pager adapter serves by index. save works
 * on a background thread: each fragment fills and validates its data, pending digital documents
 * are gathered, and TaskStatusUtils is run with this activity as its status-manage callback.
 * onTaskStatusManageFinish then either shows the documents dialog and waits for onActivityResult
 * and onDocsResult, or goes straight to saveTask, which persists, triggers sync, sends a status
 * notification and closes.
 */
package com.dornevan.components.taskmanagement.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.google.common.base.Optional;
import com.dornevan.broker.Broker;
import com.dornevan.components.taskmanagement.IMyTeamButtonConfigurator;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.DocumentTypeConfigurationDB;
import com.dornevan.components.taskmanagement.db.contract.DocumentTypeConfiguration;
import com.dornevan.components.taskmanagement.db.contract.PendingDigitalDocument;
import com.dornevan.components.taskmanagement.db.contract.TaskDocTypeConfiguration;
import com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized;
import com.dornevan.components.taskmanagement.docs.DocsResponse;
import com.dornevan.components.taskmanagement.docs.MyDocsListener;
import com.dornevan.components.taskmanagement.docs.MyDocsUtils;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.fragments.task.edit.TaskEditorDetailFragment;
import com.dornevan.components.taskmanagement.fragments.task.edit.TaskEditorLocalsFragment;
import com.dornevan.components.taskmanagement.fragments.task.edit.TaskEditorNotesFragment;
import com.dornevan.components.taskmanagement.fragments.task.edit.TaskEditorOperationFragment;
import com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment;
import com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.PendingDigitalDocumentsManager;
import com.dornevan.components.taskmanagement.managers.TaskDigitalObjectManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IStatusChangeEventManager;
import com.dornevan.components.taskmanagement.utils.TaskStatusUtils;
import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.ActivityUtils;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.MessageBox;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;
import com.lorlarel.base.utils.MyTeamPermissions;
import com.elsatix.activity.QuatenusFragmentActivity;
import com.elsatix.activity.QuatenusFragmentInterface;
import com.elsatix.page.TabPageIndicator;
import com.elsatix.page.TitleProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Besides being the screen, the activity is the pager's page listener, the callback that receives
 * the outcome of status handling, and the listener for the documents app flow.
 */
public class TaskEditActivity extends QuatenusFragmentActivity implements OnPageChangeListener,
		TaskStatusUtils.ITaskStatusManage, MyDocsListener {

	protected static final String LOG_TAG = "TaskEditActivity";
	private static final boolean DBG = false;

	/**
	 * Status code of the task when it was set or last notified; checkAndSentStatusCheckingEvent
	 * compares against it so a notification goes out only when the status really changed.
	 */
	private static char oldStatusCode;
	/**
	 * Every live edit screen, added in initActivity and removed in onDestroy; stays null until the
	 * first screen starts, which finishAll handles.
	 */
	private static ArrayList<TaskEditActivity> activities = null;
	/**
	 * Static, so it is filled only once per process; its size is the pager's page count and its
	 * order must match the fragments list.
	 */
	private static ArrayList<String> tabs = new ArrayList<String>();
	/**
	 * Static and rebuilt in initActivity; index i is the content of tab i, and save walks it in
	 * this order.
	 */
	private static ArrayList<QuatenusFragmentInterface> fragments =
			new ArrayList<QuatenusFragmentInterface>();
	/**
	 * Shared with the tab fragments through getTask; initActivity dereferences it at once, so
	 * setTask must run first.
	 */
	private static Task task;

	private static int otherButtonImageResourceID;
	private static OnClickListener otherButtonClickListener;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Page shown before the current selection, so onPageSelected can tell it that it is being
	 * left.
	 */
	private int previousIndex;
	/**
	 * Task type when the screen opened; a different type at save time forces the document type
	 * configuration to be rebuilt.
	 */
	private int mStartTaskTypeId;
	/**
	 * Rebuilt on every save and read later by saveTask, so saveTask is only valid after save has
	 * run.
	 */
	private List<PendingDigitalDocument> pendingDigitalDocuments;
	/**
	 * Task held while the documents app is open; set in onTaskStatusManageFinish and cleared in
	 * onDocsResult.
	 */
	private Task mTempTask;
	/**
	 * Document types requested from the documents app, in the same order the responses are
	 * expected back.
	 */
	private List<Pair<TaskDocTypeConfiguration, Long>> mTempDocTypes;

	/**
	 * Finaliza todas las activity abiertas de edicion
	 */
	public static void finishAll() {
		// Nothing to finish if no edit screen has ever started.
		if (activities == null) {
			return;
		}
		for (TaskEditActivity activity : activities) {
			activity.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the documents app request code is handled; other results go only to the parent
		// class.
		switch (requestCode) {
			case MyDocsUtils.REQUEST_CODE_MYDOCS: {
				List<String> list = MyDocsUtils.getResult(data);
				onDocsResult(list);
				break;
			}
		}
	}

	@Override
	public boolean closeOnBack() {
		// save always returns false because saving finishes on another thread, so back never
		// closes directly; a successful saveTask calls finish itself.
		return save();
	}

	@Override
	protected String getActivityTitle() {
		return getResources().getString(R.string.edit_task_title);
	}

	@Override
	public String getWindowTitle() {
		return getResources().getString(R.string.edit_task_title);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		// The first fragment, in tab order, that returns a dialog for this id wins; the parent
		// class is used only when none does.
		for (QuatenusFragmentInterface edit : fragments) {
			d = edit.getMenuDialog(id);
			if (d != null) {
				break;
			}
		}
		if (d != null) {
			return d;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public LinkedHashSet<QuatenusPermission> getPermissions() {
		return MyTeamPermissions.get();
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		log("initActivity");
		if (activities == null) {
			activities = new ArrayList<TaskEditActivity>();
		}
		activities.add(this);

		ActivityUtils.setOrientationForActivity(this, 480);

		// Store initial task type
		mStartTaskTypeId = task.getTaskTypeID();

		// The progress dialog stays up until updateResultsInUi stops it after the first load.
		beginProgressDialog(getResources().getString(R.string.task));
		// Labels are captured in the locale of the first launch, as the static list is not
		// refilled later.
		if (tabs.size() == 0) {
			tabs.add(StringUtils.capitalize(getResources().getString(R.string.task)));
			tabs.add(StringUtils.capitalize(getResources().getString(R.string.operation)));
			tabs.add(StringUtils.capitalize(getResources().getString(R.string.notes)));
			tabs.add(StringUtils.capitalize(getResources().getString(R.string.locals)));
			tabs.add(StringUtils.capitalize(getResources().getString(R.string.attachments)));

		}
		mAdapter = new TaskFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(this);

		// The static list survives from an earlier screen, so without clearing it the new
		// fragments would be appended after the old ones.
		fragments.clear();
		fragments.add(TaskEditorDetailFragment.newInstance());
		fragments.add(TaskEditorOperationFragment.newInstance());
		fragments.add(TaskEditorNotesFragment.newInstance());
		fragments.add(TaskEditorLocalsFragment.newInstance());

		fragments.add(TaskDetailDigitalObjectFragment2.newInstance(task.getTaskLocalID(), true));

		previousIndex = 0;

		this.initControls();

		// The thread only posts finalLoadResults to finalLoadHandler, both inherited, so the load
		// result is handled on the handler's thread.
		loadThread = new Thread(loadInformation, "loadInformationThread");
		loadThread.start();
	}

	@Override
	protected void onDestroy() {
		if (activities != null) {
			activities.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public void onTaskStatusManageFinish(Task modTask, Set<Integer> taskResourceIdsToComplete, Task oldTask) {

		// Document type configuration is reloaded when the task is new or its type changed; e.g.
		// opened with type 3 and saved as type 5, the list comes from docDB.getAll(5) for this
		// task's local id.
		if (modTask.getSynchronizationAction() == SynchronizationAction.INSERT ||
				mStartTaskTypeId != modTask.getTaskTypeID()) {

			List<TaskDocTypeConfiguration> docTypeList = new ArrayList<>();
			DocumentTypeConfigurationDB docDB = ServiceFactory.getInstance().getService(
					DocumentTypeConfigurationDB.class, getApplicationContext());
			List<DocumentTypeConfiguration> list = docDB.getAll(modTask.getTaskTypeID());
			for (DocumentTypeConfiguration docTypeConfig : list) {
				docTypeList.add(new TaskDocTypeConfiguration(docTypeConfig, modTask.getTaskLocalID()));
			}
			modTask.setTaskDocTypeConfigurationList(docTypeList);

			// The old snapshot gets the same list, so both sides of the comparison below use the
			// new configuration.
			if (oldTask != null) {
				oldTask.setTaskDocTypeConfigurationList(docTypeList);
			}
		}

		/*
		detect user docs
		 */
		List<Pair<TaskDocTypeConfiguration, Long>> docTypes = new ArrayList<>();

		// Without an old snapshot no document types are collected and the task is saved directly.
		if (oldTask != null) {

			Status oldTaskStatus = oldTask.getTaskStatus();

			for (TaskResource modResource : modTask.getTaskResources()) {

				long userId;

				// A resource is keyed by its user id when positive, otherwise by its device id,
				// and the same key finds its old counterpart.
				if (modResource.getUserId() > 0) {
					userId = modResource.getUserId();

				} else {
					userId = modResource.getDeviceId();
				}

				TaskResource oldResource = oldTask.getTaskResourceByUserId(userId);
				// A resource that is new, or whose per-user status code differs from before, adds
				// its per-user document types; for a new resource the old status passed on is
				// null.
				if (oldResource == null ||
						oldResource.getTaskUserStatus().getCode() != modResource.getTaskUserStatus().getCode()) {

					Status oldTaskUserStatus = null;
					if (oldResource != null) {
						oldTaskUserStatus = oldResource.getTaskUserStatus();
					}
					docTypes.addAll(MyDocsUtils.getDocumentTypes(modTask, true, userId, oldTaskUserStatus, modResource.getTaskUserStatus()));
				}
			}

			// A change of the task's own status adds task-level document types, passed with a null
			// user id.
			if (modTask.getTaskStatus().getCode() != oldTaskStatus.getCode()) {
				docTypes.addAll(MyDocsUtils.getDocumentTypes(modTask, false, null, oldTaskStatus, modTask.getTaskStatus()));
			}
		}

		/*
		call MyDocs APP
		 */
		if (!docTypes.isEmpty()) {

			// The pending doc types and task are kept in fields because the answer comes back
			// later, through onActivityResult with REQUEST_CODE_MYDOCS. They are cleared at the end of
			// onDocsResult.
			mTempDocTypes = docTypes;
			mTempTask = modTask;

			// This callback runs on the saving thread, so the dialog is shown on the UI thread,
			// after stopping the progress dialog so it is visible.
			runOnUiThread(() -> {
				stopProgressDialog();
				MyDocsUtils.showMyDocsAlertDialog(TaskEditActivity.this, mTempDocTypes, TaskEditActivity.this);
			});

		} else {
			// No documents are needed, so the task is stored at once on the current thread.
			saveTask(modTask);
		}
	}

	@Override
	public void onDocsResult(List<String> responseJsonList) {

		// A null result leaves the task unsaved; the pending state is still cleared below.
		if (responseJsonList != null) {

			String errorMessage = null;

			int docCount = responseJsonList.size();

			// Responses are matched to requested types by position, so the counts must be equal;
			// e.g. two types with one response give an error and nothing is saved.
			if (docCount != mTempDocTypes.size()) {
				errorMessage = getString(R.string.my_docs_response_unable_get_response);

			} else {

				for (int i = 0, n = docCount; i < n; ++i) {

					String response = responseJsonList.get(i);

					DocsResponse docsResponse;
					docsResponse = new DocsResponse(response);
					Pair<TaskDocTypeConfiguration, Long> docTypePair = mTempDocTypes.get(i);

					// Entries without a configuration are skipped and never cause an error.
					if (docTypePair.first != null) {

						// A required type with no document id stops the loop; its name in the
						// message prefers the response's type name over the configured one,
						// wrapped in parentheses, or is empty when neither exists.
						if (docTypePair.first.isRequired() && TextUtils.isEmpty(docsResponse.getDocGuid())) {

							String docTypeName = TextUtils.isEmpty(docTypePair.first.getDocTypeName()) ?
									"" :
									"(" + docTypePair.first.getDocTypeName() + ")";
							if (!TextUtils.isEmpty(docsResponse.getDocTypeName())) {
								docTypeName = "(" + docsResponse.getDocTypeName() + ")";
							}

							errorMessage = String.format(Locale.getDefault(),
									getString(R.string.my_docs_response_unable_get_response_required),
									docTypeName);
							break;

						} else if (!TextUtils.isEmpty(docsResponse.getDocGuid())) {
							TaskDocumentNormalized document = new TaskDocumentNormalized(getApplicationContext(),
									docsResponse, docTypePair.first);
							mTempTask.addDocument(document);
						}
					}
				}
			}

			// saveTask runs on the current thread and reads mTempTask before it is cleared below.
			if (TextUtils.isEmpty(errorMessage)) {
				saveTask(mTempTask);

			} else {

				// Copied into a final local so the anonymous Runnable can read it.
				final String errorMessageCopy = errorMessage;

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The message states that the status was not changed, then a blank line,
						// then the reason.
						MessageBox.msgBoxOk(TaskEditActivity.this, getString(R.string.app_medium_name),
								String.format(Locale.getDefault(),
										"%s\n\n%s",
										getString(R.string.task_status_not_changed),
										errorMessageCopy),
								null);
						stopProgressDialog();
					}
				});

			}
		}

		// Cleared whatever the outcome, so a later result cannot reuse a stale task or type list.
		mTempDocTypes = null;
		mTempTask = null;
	}

	private void saveTask(Task task) {
		TaskManager manager = ServiceFactory.getInstance().getService(TaskManager.class, this);
		final boolean rc = manager.insertOrUpdateTask(task, true, true);

		final PendingDigitalDocumentsManager pendingManager =
				ServiceFactory.getInstance()
						.getService(PendingDigitalDocumentsManager.class, getApplicationContext());

		// The list was built by save; the attachment and locals tabs plus documents already stored
		// for this task's local id all end up here.
		if (!pendingDigitalDocuments.isEmpty()) {
			for (PendingDigitalDocument doc : pendingDigitalDocuments) {
				// Documents not yet tied to a task (id below 1) take the ids of the task as it
				// stands after insertOrUpdateTask.
				if (doc.getDigitalObjectTaskId() < 1) {
					doc.setParentId(task.getTaskID());
					doc.setParentLocalId(task.getTaskLocalID());
				}
				pendingManager.add(doc);
			}
			// Document sync is requested once after all pending documents are queued, not per
			// document.
			SyncUtils.TriggerRefresh("com.lorlarel.taskdigitalobjects");
		}

		if (rc) {
			// Task sync is requested only when the store call reported success.
			SyncUtils.TriggerRefresh("com.lorlarel.tasks");
		}

		// add asynctask to send notification status change
		checkAndSentStatusCheckingEvent();

		log("Finish Saving");
		log("Start Validating");
		// Feedback and the progress dialog must change on the UI thread, as this runs on the
		// saving thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (rc) {
					showSucess(getResources().getString(R.string.task_saved));
				}
				stopProgressDialog();
			}
		});
		// On success the screen closes and a reload message is published on the task-edit topic;
		// on failure it stays open.
		if (rc) {
			Broker broker = Broker.getInstance();
			finish();
			broker.publish(TaskManagementBrokerTopic.TASK_EDIT, TaskManagementBrokerMessage.RELOAD_TASKS);
		}
	}

	@Override
	public void updateResultsInUi() {
		log("updateResultsInUi");
		// Every tab redraws from the shared task once loading is done.
		for (QuatenusFragmentInterface fragment : fragments) {
			fragment.refresh();
		}

		stopProgressDialog();
	}

	@Override
	public boolean save() {
		// Hidden first so the keyboard does not cover the progress dialog.
		DeviceUtils.hideKeyboard(this);
		beginProgressDialogWithMessage(getResources().getString(R.string.saving_task));
		new Thread(new Runnable() {
			@Override
			public void run() {
				log("Start Validating");
				boolean valid = true;
				// A fresh list on each save, so documents from an earlier attempt are not counted
				// twice.
				pendingDigitalDocuments = new ArrayList<>();
				for (QuatenusFragmentInterface fragment : fragments) {
					// fillData runs before validate, and validate is skipped when fillData fails;
					// the loop stops at the first failing tab, so later tabs are neither filled
					// nor validated.
					valid = valid & (fragment.fillData() && fragment.validate());

					if (!valid) {
						break;
					}

					// Pending documents are collected only from tabs that passed, from the
					// attachments tab and the locals tab.
					if (fragment instanceof TaskDetailDigitalObjectFragment2) {
						pendingDigitalDocuments.addAll(((TaskDetailDigitalObjectFragment2) fragment).getPendingDocuments());
					}

					if (fragment instanceof TaskEditorLocalsFragment) {
						pendingDigitalDocuments.addAll(((TaskEditorLocalsFragment) fragment).getPendingDigitalDocumentList());
					}

				}

				PendingDigitalDocumentsManager manager = ServiceFactory.getInstance().getService(
						PendingDigitalDocumentsManager.class, getApplicationContext());
				// Pending documents already stored for this task's local id are added too, so
				// saveTask queues them again with the new ones.
				List<PendingDigitalDocument> pendings =
						manager.getAllLocalParentId((int) TaskEditActivity.getTask().getTaskLocalID());
				pendingDigitalDocuments.addAll(pendings);

				log("Finish Validating");
				// If all data is valid, manage the status change and save the task
				if (valid) {
					log("Start Saving");
					// The task is marked for sync before status handling, so the flag is part of
					// whatever is saved.
					TaskEditActivity.getTask().setNeedsSync(true);
					new TaskStatusUtils(TaskEditActivity.this, TaskEditActivity.this).manageTaskStatus(getTask());

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopProgressDialog();
						}
					});
				}
			}
		}, "SavingTaskThread").start();
		// Returning false keeps the screen open while the saving thread works.
		return false;
	}

	@Override
	public boolean validatePreferences() {
		return false;
	}

	@Override
	public String getIssueToInform() {
		return null;
	}

	@Override
	public boolean needInternetAccess() {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.task_detail_edit;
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
	public void onFinish(boolean success, String errorMessage) {
		// it was done through Activity.onDocsResult method
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Hidden so the keyboard does not stay open over a tab that may have no input.
		DeviceUtils.hideKeyboard(this);
		// The tab being left is told first, then the new one refreshes from the shared task.
		fragments.get(previousIndex).fragmentWillChange();
		fragments.get(position).refresh();
		previousIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Retorna tarea en edicion
	 * 
	 * @return
	 */
	public static Task getTask() {
		return task;
	}

	/**
	 * Loads task information in background
	 */
	private Runnable loadInformation = new Runnable() {
		@Override
		public void run() {
			log("loadInformation");
			// No loading happens here; the Runnable only posts finalLoadResults to
			// finalLoadHandler.
			finalLoadHandler.post(finalLoadResults);
		}
	};

	/**
	 * Indica la tarea en edicion
	 * 
	 * @param edit
	 */
	public static void setTask(Task edit) {
		// A task with a positive local id is reloaded from storage and its data filled in; one
		// without is edited as given, unsaved.
		if (edit.getTaskLocalID() > 0) {
			TaskManager manger =
					ServiceFactory.getInstance().getService(TaskManager.class,
							ApplicationContextWrapper.getAppContext());
			task = manger.getTaskWithLocalID(edit.getTaskLocalID());
			manger.fillTaskData(task, false);
		} else {
			task = edit;
		}
		// The starting status is recorded here so the first save can detect a change.
		oldStatusCode = task.getTaskStatus().getCode();
	}

	/**
	 * Inicia los controles
	 */
	private void initControls() {
		// Other button
		ImageButton otherButton = (ImageButton) findViewById(R.id.btn_other);
		otherButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The menu button's listener and icon both come from the IMyTeamButtonConfigurator
		// service.
		otherButton
				.setOnClickListener(ServiceFactory.getInstance().getService(IMyTeamButtonConfigurator.class, this)
						.getMenuButtonListener(this));
		otherButton.setImageDrawable(getResources().getDrawable(
				ServiceFactory.getInstance().getService(IMyTeamButtonConfigurator.class, this).getMenuButtonId()));

		// Save button
		ImageButton saveButton = (ImageButton) findViewById(R.id.btn_save);
		// Runs the same background save as the back button.
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		ImageButton cancelButton = (ImageButton) findViewById(R.id.btn_list);
		// Leaves without saving: pending documents are collected, stored digital objects with the
		// same name are deleted, their files removed, and the screen closes.
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				List<PendingDigitalDocument> pendingDocuments = new ArrayList<>();
				TaskDigitalObjectManager dManager;
				for (QuatenusFragmentInterface fragment : fragments) {

					boolean isDigitalObjectFragment = fragment instanceof TaskDetailDigitalObjectFragment;
					if (isDigitalObjectFragment) {
						pendingDocuments.addAll(((TaskDetailDigitalObjectFragment) fragment).getPendingDocuments());
					}
					if (isDigitalObjectFragment) {
						pendingDocuments.addAll(((TaskEditorLocalsFragment) fragment).getPendingDigitalDocumentList());
					}
					if (fragment instanceof TaskEditorLocalsFragment) {
						pendingDocuments.addAll(((TaskEditorLocalsFragment) fragment).getPendingDigitalDocumentList());
					}
				}

				dManager = ServiceFactory.getInstance()
						.getService(TaskDigitalObjectManager.class, getApplicationContext());
				List<TaskDigitalObject> tList = dManager.getAllTaskGeoObjects();
				// The labeled continue moves to the next stored object after the first name match,
				// so each object is deleted at most once.
				outterloop:
				for (TaskDigitalObject object : tList) {
					for (PendingDigitalDocument pd : pendingDocuments) {
						if (object.getName().equals(pd.getName())) {
							dManager = ServiceFactory.getInstance()
									.getService(TaskDigitalObjectManager.class, getApplicationContext());
							dManager.deleteTaskDigitalObject(object);
							continue outterloop;
						}
					}
				}

				if (!pendingDocuments.isEmpty()) {
					// Remove the files of all pending documents
					for (PendingDigitalDocument document : pendingDocuments) {
						// Files are deleted only after their stored digital objects are gone.
						document.deleteFileInPath();
					}
				}

				finish();
			}
		});
	}

	/**
	 * Retorna el resource de la imagen del otro boton
	 * 
	 * @return
	 */
	public static int getOtherButtonImageResourceID() {
		return otherButtonImageResourceID;
	}

	/**
	 * Indica el resource de la imagen del otro boton
	 * 
	 * @param otherButtonImageResourceID
	 */
	public static void setOtherButtonImageResourceID(int otherButtonImageResourceID) {
		TaskEditActivity.otherButtonImageResourceID = otherButtonImageResourceID;
	}

	/**
	 * Retorna el listener del otro boton
	 * 
	 * @return
	 */
	public static OnClickListener getOtherButtonClickListener() {
		return otherButtonClickListener;
	}

	/**
	 * Indica el listener del otro boton
	 * 
	 * @param otherButtonClickListener
	 */
	public static void setOtherButtonClickListener(OnClickListener otherButtonClickListener) {
		TaskEditActivity.otherButtonClickListener = otherButtonClickListener;
	}

	protected static void log(String message) {
	}

	/**
	 * Serves the static fragments by position and takes page count and titles from the static tab
	 * list.
	 */
	class TaskFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
		public TaskFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position).getFragment();
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public String getTitle(int position) {
			// The modulo keeps the index inside the tab list for any position.
			return tabs.get(position % tabs.size());
		}
	}

	public void showError(String message) {
		showMessage(message, Color.RED);
	}

	public void showSucess(String message) {
		showMessage(message, Color.GREEN);
	}

	public void showInfo(String message) {
		showMessage(message, Color.BLACK);
	}

	/**
	 * A null or empty message hides the info line instead of showing empty text.
	 */
	public void showMessage(final String message, final int color) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView view = (TextView) findViewById(R.id.errorinfomation);
				if (message == null || message.length() == 0) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
					view.setTextColor(color);
					view.setText(message);
				}
			}
		});
	}

	// Sends a status change notification in background when the task status changed
	private void checkAndSentStatusCheckingEvent() {
		// After a notification the recorded code is updated, so a later save with the same status
		// does not send it again.
		if (TaskEditActivity.getTask().getTaskStatus().getCode() != oldStatusCode) {
			new ChangeStatusNotificationSender().execute(this);
			oldStatusCode = getTask().getTaskStatus().getCode();
		}
	}

	/**
	 * Static so it holds no reference to the activity; it reads the task through the static
	 * getTask.
	 */
	private static class ChangeStatusNotificationSender extends AsyncTask<Context, Void, Void> {

		@Override
		protected Void doInBackground(Context... params) {
			// The thread is renamed while sending and restored after, so the pooled thread keeps
			// its own name.
			String currentThreadName = Thread.currentThread().getName();
			Thread.currentThread().setName("ChangeStatusNotificationSender");

			Task task = getTask();
			IStatusChangeEventManager sm = ServiceFactory.getInstance().getService(IStatusChangeEventManager.class);
            // params[0] is the activity passed to execute, used as the Context for sending.
            sm.sendStatusChangeNotification(task.getTaskStatus(), task.buildExtraData(), params[0]);
			Thread.currentThread().setName(currentThreadName);
			return null;
		}
	}

	@Override
	protected void buildTitleBar() {
		// The action bar is hidden when present; the 0 returned only satisfies transform.
		Optional.fromNullable(getSupportActionBar()).transform(actionBar -> {
			actionBar.hide();
			return 0;
		});

		// Status bar color can be set only from API 21 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.DKGRAY);
		}

		// The layout is set here, so the views used in initActivity come from this call.
		setContentView(getLayoutId());
	}
}
