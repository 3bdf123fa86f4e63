/*
 * Task type data object that also serves as an item for choosable lists and picker dialogs.
 * Ordering follows the description, while equality and hashing combine the superclass result with
 * this type's own fields. The list and picker methods report the description as name and text, the
 * task type id as id, and the company id as parent, with no image and no sub-collection.
 */
package com.dornevan.components.taskmanagement.dos;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dornevan.dal.IChoosableListItems;
import com.dornevan.dialogs.PickerDialogItem;

import java.util.List;

/**
 * <p>
 * Application's TaskType DO
 * </p>
 */
public class TaskType extends BaseTaskRelated implements Comparable<TaskType>, IChoosableListItems, PickerDialogItem {
	
	/**
	 * TaskType unique identifier.
	 */
	private int taskTypeId;
	
	/**
	 * Id of the container of the TaskType.
	 */
	private int containerId;
	
	/**
	 * Time estimated to accomplish this task type.
	 */
	private int estimatedTime;
	
	/**
	 * Priority of this TaskType.
	 */
	private Priority priority;
	
	/**
	 * A boolean value indicating if this TaskType is for all days task or one day task;
	 */
	private boolean allDayTask;
	
	/**
	 * A value indicating how the TaskType has been created.
	 */
	private char origin;
	
	/**
	 * The color of the TaskType.
	 */
	private String taskTypeColor;
	
	/**
	 * The number of the TaskType.
	 */
	private int taskTypeNumber;
	
	/**
	 * For a custom list, boolean indicating if this object is choose
	 */
	private boolean chosen = true;
		
	
	/**
	 * Flag to say if this Task Type enabled. By default its true
	 */
	private boolean enabled = true;

	/**
	 * Counted in equals but not in hashCode, which still keeps equal objects hashing alike; chosen
	 * and enabled take part in neither.
	 */
	private boolean isWorkOrder = false;


	public boolean isWorkOrder() {
		return isWorkOrder;
	}

	public void setWorkOrder(boolean workOrder) {
		isWorkOrder = workOrder;
	}

	public int getTaskTypeId() {
		return taskTypeId;
	}
	public void setTaskTypeId(int taskTypeId) {
		this.taskTypeId = taskTypeId;
	}
	public int getContainerId() {
		return containerId;
	}
	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}
	public int getEstimatedTime() {
		return estimatedTime;
	}
	public void setEstimatedTime(int estimatedTime) {
		this.estimatedTime = estimatedTime;
	}
	public Priority getPriority() {
		return priority;
	}
	public void setPriority(Priority priority) {
		this.priority = priority;
	}
	public boolean isAllDayTask() {
		return allDayTask;
	}
	public void setAllDayTask(boolean allDayTask) {
		this.allDayTask = allDayTask;
	}
	public char getOrigin() {
		return origin;
	}
	public void setOrigin(char origin) {
		this.origin = origin;
	}
	public String getTaskTypeColor() {
		return taskTypeColor;
	}
	public void setTaskTypeColor(String taskTypeColor) {
		this.taskTypeColor = taskTypeColor;
	}
	public int getTaskTypeNumber() {
		return taskTypeNumber;
	}
	public void setTaskTypeNumber(int taskTypeNumber) {
		this.taskTypeNumber = taskTypeNumber;
	}

	/**
	 * Orders by description with String.compareTo, which is case-sensitive, so uppercase initials
	 * sort before lowercase ones.
	 */
	@Override
	public int compareTo(final TaskType another) {
		return this.getDescription().compareTo(another.getDescription());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (allDayTask ? 1231 : 1237);
		result = prime * result + containerId;
		result = prime * result + estimatedTime;
		// The char origin contributes its numeric value.
		result = prime * result + origin;
		result = prime * result
				+ ((priority == null) ? 0 : priority.hashCode());
		result = prime * result
				+ ((taskTypeColor == null) ? 0 : taskTypeColor.hashCode());
		result = prime * result + taskTypeId;
		result = prime * result + taskTypeNumber;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		// A false from the superclass comparison ends the check before any field here is read.
		if (!super.equals(obj))
			return false;

		if (!(obj instanceof TaskType))
			return false;

		TaskType other = (TaskType) obj;
		if (allDayTask != other.allDayTask)
			return false;

		if (containerId != other.containerId)
			return false;

		if (estimatedTime != other.estimatedTime)
			return false;

		if (origin != other.origin)
			return false;

		// Priority is compared by reference, so two TaskTypes are equal only if they hold the same
		// Priority instance or both hold null.
		if (priority != other.priority)
			return false;

		if (isWorkOrder != other.isWorkOrder)
			return false;

		if (taskTypeColor == null) {
			if (other.taskTypeColor != null)
				return false;
		} else if (!taskTypeColor.equals(other.taskTypeColor))
			return false;
		if (taskTypeId != other.taskTypeId)
			return false;
		if (taskTypeNumber != other.taskTypeNumber)
			return false;
		return true;
	}

	@Override
	public String getName() {
		return getDescription();
	}

	@Override
	public boolean isChoosed() {
		return chosen;
	}
	@Override
	public void setChoosed(final boolean chosen) {
		this.chosen = chosen;	
	}

	@Override
	public int getId() {
		return getTaskTypeId();
	}
	/**
	 * The parent reported to list consumers is the company id from the superclass, not
	 * containerId.
	 */
	@Override
	public int getParentId() {

		return getCompanyId();
	}

	@Override
	public boolean isCollection() {

		return false;
	}
	@Override
	public boolean showUppercaseAsHeaders() {

		return false;
	}
	/**
	 * Null rather than an empty list, matching isCollection returning false.
	 */
	@Override
	public List<Integer> getCollection() {

		return null;
	}
	@Override
	public boolean hasImage() {

		return false;
	}
	@Override
	public Drawable getImage(Context context) {

		return null;
	}
	@Override
	public String getText() {

		return getDescription();
	}
	/**
	 * The int task type id is widened to long for the picker item id.
	 */
	@Override
	public long getItemId() {

		return getTaskTypeId();
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
