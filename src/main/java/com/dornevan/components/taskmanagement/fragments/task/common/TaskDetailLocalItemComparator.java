/*
 * Orders local detail items by ascending position, so sorting with it puts lower positions first.
 */
package com.dornevan.components.taskmanagement.fragments.task.common;

import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailLocalItem;

import java.util.Comparator;

public class TaskDetailLocalItemComparator implements Comparator<TaskDetailLocalItem> {

	@Override
   public int compare(TaskDetailLocalItem first, TaskDetailLocalItem second) {
		// Stays 0 when positions are equal, so a stable sort keeps such items in their existing
		// order.
		int result = 0;
		
		if (first.getPosition() > second.getPosition())
		{
			result = 1;
		}
		else if (first.getPosition() < second.getPosition())
		{
			result = -1;
		}
		
	   return result;
   }

}
