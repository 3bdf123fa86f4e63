/*
 * ArrayAdapter for task comments that chooses one of two row layouts per comment. Comments whose
 * author id equals the current user's id use the right-hand layout, and all others use the
 * left-hand one. Each inflated row stores its TaskDetailCommentsHolder as a tag keyed by its
 * layout id, so a recycled row is reused only if it was built for the same layout. All holders
 * share the IAudioCommentsManager that the constructor takes from ServiceFactory.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.managers.interfaces.IAudioCommentsManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailCommentsAdapter extends ArrayAdapter<TaskDetailCommentsItem> {
	private List<TaskDetailCommentsItem> model = new ArrayList<TaskDetailCommentsItem>();

	
	private int layoutIdLeft = -1;
	private int layoutIdRight = -1;
	private LayoutInflater inflater;
	private final int currentUserId;
	//play audio comment button control
	private IAudioCommentsManager audioCommentsManager;
	
	public TaskDetailCommentsAdapter(Context context, ListView list, List<TaskDetailCommentsItem> model, int currentUserAuthServerId) {
		super(context, R.layout.task_detail_comments_row, model);
		inflater = LayoutInflater.from(context);
		currentUserId = currentUserAuthServerId;
		
		layoutIdLeft = R.layout.task_detail_comments_row;
		layoutIdRight = R.layout.task_detail_comments_row_right;
		
		// One manager instance is passed to every holder, which registers its play button with it
		// as an observer.
		audioCommentsManager = ServiceFactory.getInstance().getService(IAudioCommentsManager.class, context);
		
		this.model = model;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskDetailCommentsHolder holder = null;
		final TaskDetailCommentsItem currHeaderItem = model.get(position);
				
		int selectedLayout = layoutIdLeft;
		// getCommentObj is dereferenced here, so every item given to this adapter must carry a
		// non-null comment object.
		if(currHeaderItem.getCommentObj().getUserID() == currentUserId) {
			selectedLayout = layoutIdRight;
		}
				
		if (convertView == null) {
			 convertView = newView(selectedLayout, parent);
		} else {
			// A recycled row built from the other layout has no tag under this key, so it returns
			// null and a new row is inflated instead.
			holder = (TaskDetailCommentsHolder)convertView.getTag(selectedLayout);
			if (holder == null) {
				convertView = newView(selectedLayout, parent);
			}
		}

		// Read again because newView may have replaced convertView just above.
		holder = (TaskDetailCommentsHolder)convertView.getTag(selectedLayout);
		holder.populateFrom(currHeaderItem);

		return convertView;
	}
	
	private View newView(int selectedLayout, ViewGroup parent) {
		View convertView = inflater.inflate(selectedLayout, parent, false);
		TaskDetailCommentsHolder holder = new TaskDetailCommentsHolder(convertView, audioCommentsManager);
		// The layout resource id serves as the tag key, which meets View.setTag's requirement that
		// keys be application resource ids.
		convertView.setTag(selectedLayout, holder);
		return (convertView);
	}
}
