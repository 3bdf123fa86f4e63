/*
 * Builds and caches two fixed lists of ImageValueSelectorDescriptor objects: nine for task
 * statuses and nine for user (ResourceStatus) statuses. Each descriptor combines three drawables
 * from R, a description and two colours taken from the status object, the status itself, and
 * further status arguments and flags. Statuses are looked up from single-character codes held in
 * two private enums, through TaskStatus.from and ResourceStatus.from. Each build method fills its
 * static cache on the first call and then returns that same list, so the Context passed on later
 * calls is not used.
 */
package com.dornevan.components.taskmanagement.utils;

import android.content.Context;
import android.graphics.Color;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.ResourceStatus;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.TaskStatus;
import com.bravaren.controls.selector.ImageValueSelectorDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class StateControlDataBuilder {

	/**
	 * Cache for buildTaskListStateControlDescriptors. It stays null until a first call finishes,
	 * and from then on it is the list that every call returns.
	 */
	private static List<ImageValueSelectorDescriptor<?>> taskListStateControlDescriptors;
	/**
	 * Cache for buildUserListStateControlDescriptors, filled and returned the same way. It holds
	 * the nine ResourceStatus descriptors.
	 */
	private static List<ImageValueSelectorDescriptor<?>> taskUserStateControlDescriptors;

	/**
	 * The class has only static members, so construction is blocked.
	 */
	private StateControlDataBuilder() {}

	/**
	 * Returns the nine task-status descriptors and builds them on first use. The cache is assigned
	 * only after all nine are built and added. If an exception is thrown part way, for example
	 * Color.parseColor throwing IllegalArgumentException on a colour string it cannot parse, the
	 * cache stays null and the next call starts over. The returned value is the cached ArrayList
	 * itself, so a change a caller makes to it is seen by every later caller.
	 */
	public static List<ImageValueSelectorDescriptor<?>> 
								buildTaskListStateControlDescriptors(Context context){
		
		//If descriptors were already built, let's return them
		if( taskListStateControlDescriptors != null ) return taskListStateControlDescriptors;
		
		//Build current state config
		final List<ImageValueSelectorDescriptor<?>> taskStateControlDescriptors = 
				new ArrayList<ImageValueSelectorDescriptor<?>>();
		// The arguments, in order, are: three drawables from R, the status description, colours
		// parsed from getColor and getTextColor, the status itself, a set of statuses or null, one
		// more status or null, and a boolean. Each argument calls TaskStatus.from on the same code
		// again instead of reusing one lookup. Every code therefore has to resolve through from,
		// and both colour strings must be in a format Color.parseColor accepts.
		final ImageValueSelectorDescriptor<TaskStatus> suspendedTaskStateControlDescriptor = 
				new ImageValueSelectorDescriptor<TaskStatus>(
						context.getResources().getDrawable(R.drawable.ic_action_task_stop), 
						context.getResources().getDrawable(R.drawable.ic_button_task_stoped_unpressed), 
						context.getResources().getDrawable(R.drawable.ic_button_task_stoped_pressed),
						TaskStatus.from(TaskStatusStateControl.SUSPENDED.getCode()).getDescription(),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.SUSPENDED.getCode()).getColor()),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.SUSPENDED.getCode()).getTextColor()),
						TaskStatus.from(TaskStatusStateControl.SUSPENDED.getCode()),
						new HashSet<Status>(){
							{
								// Double-brace initialisation creates an anonymous HashSet
								// subclass whose instance initialiser adds the entries. For
								// SUSPENDED the set holds STARTED and CLOSED but not SUSPENDED
								// itself, and the status argument after the set is STARTED.
								this.add(TaskStatus.from(TaskStatusStateControl.STARTED.getCode()));
								this.add(TaskStatus.from(TaskStatusStateControl.CLOSED.getCode()));
							}},
						TaskStatus.from(TaskStatusStateControl.STARTED.getCode()),
						true);
		
		// OPEN uses the same argument order. Its set holds OPEN itself plus CLOSED, and the status
		// after the set is OPEN again. SCHEDULED, VALIDATION and CANCELED follow the same pattern
		// with their own codes.
		final ImageValueSelectorDescriptor<TaskStatus> openTaskStateControlDescriptor = 
				new ImageValueSelectorDescriptor<TaskStatus>(
						context.getResources().getDrawable(R.drawable.ic_action_task_open), 
						context.getResources().getDrawable(R.drawable.ic_button_task_open_unpressed), 
						context.getResources().getDrawable(R.drawable.ic_button_task_open_pressed),
						TaskStatus.from(TaskStatusStateControl.OPEN.getCode()).getDescription(),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.OPEN.getCode()).getColor()),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.OPEN.getCode()).getTextColor()),
						TaskStatus.from(TaskStatusStateControl.OPEN.getCode()),
						new HashSet<Status>(){
							{
								this.add(TaskStatus.from(TaskStatusStateControl.OPEN.getCode()));
								this.add(TaskStatus.from(TaskStatusStateControl.CLOSED.getCode()));
							}},
						TaskStatus.from(TaskStatusStateControl.OPEN.getCode()),
						true);
		
		// Built entirely from the SCHEDULED code 'H', following the OPEN pattern.
		final ImageValueSelectorDescriptor<TaskStatus> planedTaskStateControlDescriptor = 
				new ImageValueSelectorDescriptor<TaskStatus>(
						context.getResources().getDrawable(R.drawable.ic_action_task_scheduled), 
						context.getResources().getDrawable(R.drawable.ic_button_task_scheduled_unpressed), 
						context.getResources().getDrawable(R.drawable.ic_button_task_scheduled_pressed),
						TaskStatus.from(TaskStatusStateControl.SCHEDULED.getCode()).getDescription(),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.SCHEDULED.getCode()).getColor()),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.SCHEDULED.getCode()).getTextColor()),
						TaskStatus.from(TaskStatusStateControl.SCHEDULED.getCode()),
						new HashSet<Status>(){
							{
								this.add(TaskStatus.from(TaskStatusStateControl.SCHEDULED.getCode()));
								this.add(TaskStatus.from(TaskStatusStateControl.CLOSED.getCode()));
							}},
						TaskStatus.from(TaskStatusStateControl.SCHEDULED.getCode()),
						true);
		
		// READY passes null where the others pass a set, gives STARTED as the following status,
		// and passes false as the flag. Only READY and REJECTED pass false among the task
		// descriptors.
		final ImageValueSelectorDescriptor<TaskStatus> readyTaskStateControlDescriptor = 
				new ImageValueSelectorDescriptor<TaskStatus>(
						context.getResources().getDrawable(R.drawable.ic_action_task_ready), 
						context.getResources().getDrawable(R.drawable.ic_button_task_ready_unpressed), 
						context.getResources().getDrawable(R.drawable.ic_button_task_ready_pressed),
						TaskStatus.from(TaskStatusStateControl.READY.getCode()).getDescription(),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.READY.getCode()).getColor()),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.READY.getCode()).getTextColor()),
						TaskStatus.from(TaskStatusStateControl.READY.getCode()),
						null,
						TaskStatus.from(TaskStatusStateControl.STARTED.getCode()),
						false);
		
		// STARTED mirrors SUSPENDED. Its set holds SUSPENDED and CLOSED but not STARTED, and the
		// status after the set is SUSPENDED.
		final ImageValueSelectorDescriptor<TaskStatus> startedTaskStateControlDescriptor = 
				new ImageValueSelectorDescriptor<TaskStatus>(
						context.getResources().getDrawable(R.drawable.ic_action_task_started), 
						context.getResources().getDrawable(R.drawable.ic_button_task_started_unpressed), 
						context.getResources().getDrawable(R.drawable.ic_button_task_started_pressed),
						TaskStatus.from(TaskStatusStateControl.STARTED.getCode()).getDescription(),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.STARTED.getCode()).getColor()),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.STARTED.getCode()).getTextColor()),
						TaskStatus.from(TaskStatusStateControl.STARTED.getCode()),
 						new HashSet<Status>(){
							{
								this.add(TaskStatus.from(TaskStatusStateControl.SUSPENDED.getCode()));
								this.add(TaskStatus.from(TaskStatusStateControl.CLOSED.getCode()));
							}},
						TaskStatus.from(TaskStatusStateControl.SUSPENDED.getCode()),
						true);
		
		// VALIDATION, code 'I', follows the OPEN pattern: the set holds itself and CLOSED, and the
		// following status is itself.
		final ImageValueSelectorDescriptor<TaskStatus> validationTaskStateControlDescriptor = 
				new ImageValueSelectorDescriptor<TaskStatus>(
						context.getResources().getDrawable(R.drawable.ic_action_task_validation), 
						context.getResources().getDrawable(R.drawable.ic_button_task_validation_unpressed), 
						context.getResources().getDrawable(R.drawable.ic_button_task_validation_pressed),
						TaskStatus.from(TaskStatusStateControl.VALIDATION.getCode()).getDescription(),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.VALIDATION.getCode()).getColor()),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.VALIDATION.getCode()).getTextColor()),
						TaskStatus.from(TaskStatusStateControl.VALIDATION.getCode()),
						new HashSet<Status>(){
							{
								this.add(TaskStatus.from(TaskStatusStateControl.VALIDATION.getCode()));
								this.add(TaskStatus.from(TaskStatusStateControl.CLOSED.getCode()));
							}},
						TaskStatus.from(TaskStatusStateControl.VALIDATION.getCode()),
						true);
		
		// REJECTED is the only task descriptor that passes null both for the set and for the
		// status after it.
		final ImageValueSelectorDescriptor<TaskStatus> rejectedTaskStateControlDescriptor = 
				new ImageValueSelectorDescriptor<TaskStatus>(
						context.getResources().getDrawable(R.drawable.ic_action_task_rejected), 
						context.getResources().getDrawable(R.drawable.ic_button_task_rejected_unpressed), 
						context.getResources().getDrawable(R.drawable.ic_button_task_rejected_pressed),
						TaskStatus.from(TaskStatusStateControl.REJECTED.getCode()).getDescription(),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.REJECTED.getCode()).getColor()),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.REJECTED.getCode()).getTextColor()),
						TaskStatus.from(TaskStatusStateControl.REJECTED.getCode()),
						null,
						null,
						false);
		
		// CLOSED is the only task descriptor with a set that leaves out CLOSED. Its set holds
		// STARTED and SUSPENDED, and STARTED is the following status.
		final ImageValueSelectorDescriptor<TaskStatus> doneTaskStateControlDescriptor = 
				new ImageValueSelectorDescriptor<TaskStatus>(
						context.getResources().getDrawable(R.drawable.ic_action_task_closed), 
						context.getResources().getDrawable(R.drawable.ic_button_task_closed_unpressed), 
						context.getResources().getDrawable(R.drawable.ic_button_task_closed_pressed),
						TaskStatus.from(TaskStatusStateControl.CLOSED.getCode()).getDescription(),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.CLOSED.getCode()).getColor()),
						Color.parseColor(TaskStatus.from(TaskStatusStateControl.CLOSED.getCode()).getTextColor()),
						TaskStatus.from(TaskStatusStateControl.CLOSED.getCode()),
						new HashSet<Status>(){
							{
								this.add(TaskStatus.from(TaskStatusStateControl.STARTED.getCode()));
								this.add(TaskStatus.from(TaskStatusStateControl.SUSPENDED.getCode()));
							}},
						TaskStatus.from(TaskStatusStateControl.STARTED.getCode()),
						true);
		
		// CANCELED, code 'X', follows the OPEN pattern: the set holds itself and CLOSED, and the
		// following status is itself.
		final ImageValueSelectorDescriptor<TaskStatus> canceledTaskStateControlDescriptor = new ImageValueSelectorDescriptor<TaskStatus>(
				context.getResources().getDrawable(R.drawable.ic_action_task_canceled), 
				context.getResources().getDrawable(R.drawable.ic_button_task_canceled_unpressed), 
				context.getResources().getDrawable(R.drawable.ic_button_task_canceled_pressed),
				TaskStatus.from(TaskStatusStateControl.CANCELED.getCode()).getDescription(),
				Color.parseColor(TaskStatus.from(TaskStatusStateControl.CANCELED.getCode()).getColor()),
				Color.parseColor(TaskStatus.from(TaskStatusStateControl.CANCELED.getCode()).getTextColor()),
				TaskStatus.from(TaskStatusStateControl.CANCELED.getCode()),
				new HashSet<Status>(){
					{
						this.add(TaskStatus.from(TaskStatusStateControl.CANCELED.getCode()));
						this.add(TaskStatus.from(TaskStatusStateControl.CLOSED.getCode()));
					}},
				TaskStatus.from(TaskStatusStateControl.CANCELED.getCode()),
				true);
		
		
		// Callers get the list in the order of these adds, not the order in which the descriptors
		// were built: OPEN, SCHEDULED, SUSPENDED, STARTED, VALIDATION, CLOSED, READY, REJECTED,
		// CANCELED. For example, index 2 is SUSPENDED even though SUSPENDED was built first.
		taskStateControlDescriptors.add( openTaskStateControlDescriptor );
		taskStateControlDescriptors.add( planedTaskStateControlDescriptor );		
		taskStateControlDescriptors.add( suspendedTaskStateControlDescriptor );
		taskStateControlDescriptors.add( startedTaskStateControlDescriptor );
		taskStateControlDescriptors.add( validationTaskStateControlDescriptor );
		taskStateControlDescriptors.add( doneTaskStateControlDescriptor );
		taskStateControlDescriptors.add( readyTaskStateControlDescriptor );
		taskStateControlDescriptors.add( rejectedTaskStateControlDescriptor );
		taskStateControlDescriptors.add( canceledTaskStateControlDescriptor );
		
		// The cache is set only once the list is complete, so a partly filled list is never stored
		// for later calls.
		taskListStateControlDescriptors = taskStateControlDescriptors; 
		return taskListStateControlDescriptors;
	}

	/**
	 * Returns the nine ResourceStatus descriptors, built once and cached in the same way as the
	 * task list. No user descriptor gets a status set; every one passes null in that position.
	 * OPEN, which is built first, and also SENT and ACCEPTED pass an extra trailing false, so
	 * those three call a constructor form that takes two boolean arguments.
	 */
	public static List<ImageValueSelectorDescriptor<?>> buildUserListStateControlDescriptors(Context context){
		
		//If descriptors were already built, let's return them
		if( taskUserStateControlDescriptors != null ) return taskUserStateControlDescriptors;
		
		//Build current state config
		final ImageValueSelectorDescriptor<ResourceStatus> openUserTaskStateControlDescriptor = new ImageValueSelectorDescriptor<ResourceStatus>(
				context.getResources().getDrawable(R.drawable.ic_action_user_open), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_open_unpressed), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_open_pressed),
				ResourceStatus.from(UserStatusStateControl.OPEN.getCode()).getDescription(), 
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.OPEN.getCode()).getColor()),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.OPEN.getCode()).getTextColor()),
				ResourceStatus.from(UserStatusStateControl.OPEN.getCode()),
				null, 
				ResourceStatus.from(UserStatusStateControl.STARTED.getCode()), 
				true,
				false);
		
		// SENT matches OPEN: STARTED is the status after the null set, followed by true and then
		// false.
		final ImageValueSelectorDescriptor<ResourceStatus> sentUserTaskStateControlDescriptor = new ImageValueSelectorDescriptor<ResourceStatus>(
				context.getResources().getDrawable(R.drawable.ic_action_user_sent), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_sent_unpressed), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_sent_pressed),
				ResourceStatus.from(UserStatusStateControl.SENT.getCode()).getDescription(),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.SENT.getCode()).getColor()),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.SENT.getCode()).getTextColor()),
				ResourceStatus.from(UserStatusStateControl.SENT.getCode()), 
				null, 
				ResourceStatus.from(UserStatusStateControl.STARTED.getCode()),
				true,
				false);		
		
		// ACCEPTED, code 'A', uses the same two-boolean form with STARTED as its following status.
		final ImageValueSelectorDescriptor<ResourceStatus> aceptedUserTaskStateControlDescriptor = new ImageValueSelectorDescriptor<ResourceStatus>(
				context.getResources().getDrawable(R.drawable.ic_action_user_accepted), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_accepted_unpressed), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_accepted_pressed),
				ResourceStatus.from(UserStatusStateControl.ACCEPTED.getCode()).getDescription(),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.ACCEPTED.getCode()).getColor()),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.ACCEPTED.getCode()).getTextColor()),
				ResourceStatus.from(UserStatusStateControl.ACCEPTED.getCode()), 
				null, 
				ResourceStatus.from(UserStatusStateControl.STARTED.getCode()),
				true,
				false);
		
		// DECLINED passes null as the following status and false as its single flag, the same as
		// DONE.
		final ImageValueSelectorDescriptor<ResourceStatus> declinedUserTaskStateControlDescriptor = new ImageValueSelectorDescriptor<ResourceStatus>(
				context.getResources().getDrawable(R.drawable.ic_action_user_declined),
				context.getResources().getDrawable(R.drawable.ic_button_user_task_declined_unpressed), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_declined_pressed),
				ResourceStatus.from(UserStatusStateControl.DECLINED.getCode()).getDescription(),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.DECLINED.getCode()).getColor()),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.DECLINED.getCode()).getTextColor()),
				ResourceStatus.from(UserStatusStateControl.DECLINED.getCode()), 
				null, 
				null,
				false);
		
		// STARTED gives DONE as the following status and a single true. WAITING has the same
		// arguments apart from its own status.
		final ImageValueSelectorDescriptor<ResourceStatus> startedUserTaskStateControlDescriptor = new ImageValueSelectorDescriptor<ResourceStatus>(
				context.getResources().getDrawable(R.drawable.ic_action_user_start), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_start_unpressed), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_start_pressed),
				ResourceStatus.from(UserStatusStateControl.STARTED.getCode()).getDescription(),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.STARTED.getCode()).getColor()),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.STARTED.getCode()).getTextColor()),
				ResourceStatus.from(UserStatusStateControl.STARTED.getCode()), 
				null, 
				ResourceStatus.from(UserStatusStateControl.DONE.getCode()),
				true);
		
		// PAUSED gives STARTED as the following status, with a single true.
		final ImageValueSelectorDescriptor<ResourceStatus> pausedUserTaskStateControlDescriptor = new ImageValueSelectorDescriptor<ResourceStatus>(
				context.getResources().getDrawable(R.drawable.ic_action_user_paused),
				context.getResources().getDrawable(R.drawable.ic_button_user_task_paused_unpressed), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_paused_pressed),
				ResourceStatus.from(UserStatusStateControl.PAUSED.getCode()).getDescription(),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.PAUSED.getCode()).getColor()),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.PAUSED.getCode()).getTextColor()),
				ResourceStatus.from(UserStatusStateControl.PAUSED.getCode()), 
				null,
				ResourceStatus.from(UserStatusStateControl.STARTED.getCode()),
				true);
		
		// DONE, code 'C', passes null for both status positions and false, like DECLINED.
		final ImageValueSelectorDescriptor<ResourceStatus> doneUserTaskStateControlDescriptor = new ImageValueSelectorDescriptor<ResourceStatus>(
				context.getResources().getDrawable(R.drawable.ic_action_user_done),
				context.getResources().getDrawable(R.drawable.ic_button_user_task_done_unpressed), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_done_pressed),
				ResourceStatus.from(UserStatusStateControl.DONE.getCode()).getDescription(),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.DONE.getCode()).getColor()),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.DONE.getCode()).getTextColor()),
				ResourceStatus.from(UserStatusStateControl.DONE.getCode()), 
				null,
				null,
				false);
		
		final ImageValueSelectorDescriptor<ResourceStatus> waitingUserTaskStateControlDescriptor = new ImageValueSelectorDescriptor<ResourceStatus>(
				context.getResources().getDrawable(R.drawable.ic_action_user_waiting), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_wait_unpressed), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_wait_pressed),
				ResourceStatus.from(UserStatusStateControl.WAITING.getCode()).getDescription(),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.WAITING.getCode()).getColor()),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.WAITING.getCode()).getTextColor()),
				ResourceStatus.from(UserStatusStateControl.WAITING.getCode()), 
				null,
				ResourceStatus.from(UserStatusStateControl.DONE.getCode()),
				true);
		
		// ABORTED also passes null for the following status, but unlike DECLINED and DONE it
		// passes true for the flag.
		final ImageValueSelectorDescriptor<ResourceStatus> abortedUserTaskStateControlDescriptor = new ImageValueSelectorDescriptor<ResourceStatus>(
				context.getResources().getDrawable(R.drawable.ic_action_user_aborted), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_aborted_unpressed), 
				context.getResources().getDrawable(R.drawable.ic_button_user_task_aborted_pressed),
				ResourceStatus.from(UserStatusStateControl.ABORTED.getCode()).getDescription(),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.ABORTED.getCode()).getColor()),
				Color.parseColor(ResourceStatus.from(UserStatusStateControl.ABORTED.getCode()).getTextColor()),
				ResourceStatus.from(UserStatusStateControl.ABORTED.getCode()), 
				null, 
				null,
				true);
		
		// This list is filled in the order the descriptors were built: OPEN, SENT, ACCEPTED,
		// DECLINED, STARTED, PAUSED, DONE, WAITING, ABORTED.
		final List<ImageValueSelectorDescriptor<?>> userTaskStateControlDescriptors = 
				new ArrayList<ImageValueSelectorDescriptor<?>>();
		
		userTaskStateControlDescriptors.add( openUserTaskStateControlDescriptor );
		userTaskStateControlDescriptors.add( sentUserTaskStateControlDescriptor );
		userTaskStateControlDescriptors.add( aceptedUserTaskStateControlDescriptor );
		userTaskStateControlDescriptors.add( declinedUserTaskStateControlDescriptor );
		userTaskStateControlDescriptors.add( startedUserTaskStateControlDescriptor );		
		userTaskStateControlDescriptors.add( pausedUserTaskStateControlDescriptor );
		userTaskStateControlDescriptors.add( doneUserTaskStateControlDescriptor );
		userTaskStateControlDescriptors.add( waitingUserTaskStateControlDescriptor );
		userTaskStateControlDescriptors.add( abortedUserTaskStateControlDescriptor );
		
		// As with the task cache, it is assigned only after all nine adds, so a failure while
		// building leaves the cache null.
		taskUserStateControlDescriptors = userTaskStateControlDescriptors; 
		return taskUserStateControlDescriptors;
	}
	/**
	 * Maps each user-status constant to the character code passed to ResourceStatus.from, with one
	 * constant for each user descriptor. Codes are unique within this enum but overlap with
	 * TaskStatusStateControl. 'S' is SENT here but STARTED there, 'C' is DONE here but CLOSED
	 * there, and 'X' is ABORTED here but CANCELED there. A code must therefore go only to the from
	 * method that matches its enum.
	 */
	private enum UserStatusStateControl {
		
		OPEN('O'), SENT('S'), 
		ACCEPTED('A'), DECLINED('D'),
		/**
		 * Changing a code here changes which ResourceStatus every argument of the matching
		 * descriptor resolves to, including its colours and description.
		 */
		STARTED('T'), PAUSED('P'), DONE('C'), 
		WAITING('W'), ABORTED('X');
		
		private char code;
		private UserStatusStateControl(char code) {
			this.code = code;
		}
		/**
		 * Reachable from the enclosing class because the enum is nested inside it.
		 */
		protected char getCode(){
			return code;
		}
	}
	
	/**
	 * Maps each task-status constant to the character code passed to TaskStatus.from. Each of the
	 * nine constants is the own status of exactly one task descriptor, and some also appear in
	 * other descriptors' sets or following statuses.
	 */
	private enum TaskStatusStateControl {
		
		OPEN('O'), SCHEDULED('H'), READY('R'),
		/**
		 * STARTED is 'S' here, and that 'S' is resolved only through TaskStatus.from, never
		 * through ResourceStatus.from.
		 */
		STARTED('S'), VALIDATION('I'), REJECTED('J'),	
		SUSPENDED('P'), CLOSED('C'), CANCELED('X');
		
		private char code;
		private TaskStatusStateControl(char code) {
			this.code = code;
		}
		protected char getCode() {
			return code;
		}
	}
}
