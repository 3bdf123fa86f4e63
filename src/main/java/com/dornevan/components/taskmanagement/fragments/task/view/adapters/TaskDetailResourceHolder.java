/*
 * Fills one row of the assigned-resources list from a TaskDetailResourceItem: the name and state
 * as HTML, a percentage indicator, and either the resource's photo or its number. A delete control
 * is visible only for deletable items. Clicks on the delete control and on the indicator are
 * forwarded to the item. The image holder is tinted with the current Cyanea primary color on every
 * populate.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.components.taskmanagement.R;
import com.bravaren.PercentageIndicator;

public class TaskDetailResourceHolder {

	private TextView user = null;
	private PercentageIndicator userPerc = null;
	private TextView state = null;
	private TextView position = null;
	private LinearLayout deletableLayout = null;
	private ImageView delete = null;
	private ImageView photo = null;
	private LinearLayout imageHolder = null;

	public TaskDetailResourceHolder(View row) {
		this.user = (TextView) row.findViewById(R.id.view_user_info);
		this.userPerc = (PercentageIndicator) row.findViewById(R.id.perc_indicator);
		this.state = (TextView) row.findViewById(R.id.view_task_state_title);
		this.deletableLayout = (LinearLayout) row.findViewById(R.id.deletelayout);
		this.delete = (ImageView) row.findViewById(R.id.delete);
		this.photo = (ImageView) row.findViewById(R.id.image);
		this.position = (TextView) row.findViewById(R.id.position);
		this.imageHolder = (LinearLayout) row.findViewById(R.id.imageholder);
	}

	public void populateFrom(final TaskDetailResourceItem so)
	{
		// Both listeners are replaced on every populate, so a recycled row acts on the item it
		// currently shows.
		this.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				so.onDelete();
			}
		});

		this.userPerc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				so.onPercentageSelected();
			}
		});

		this.user.setText(Html.fromHtml(so.getName()));
		this.userPerc.setPercentage(so.getPercUser());
		this.state.setText(Html.fromHtml(so.getState()));

		if (so.isDeletable()) {
			this.deletableLayout.setVisibility(View.VISIBLE);
		} else {
			this.deletableLayout.setVisibility(View.GONE);
		}

		// When there is an image, the photo replaces the number. Without one, the number shown is
		// the item's tag id plus one, so tag id 0 displays as "1".
		if (so.getImage() != null) {
			this.photo.setVisibility(View.VISIBLE);
			this.position.setVisibility(View.GONE);

			// setBackground exists only from API 16 (Jelly Bean), so older devices fall back to
			// the deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				photo.setBackgroundDrawable(so.getImage());
			} else {
				photo.setBackground(so.getImage());
			}
		} else {
			this.photo.setVisibility(View.GONE);
			this.position.setVisibility(View.VISIBLE);
			this.position.setText(String.valueOf(so.getTagId() + 1));
		}

		imageHolder.setBackgroundColor(Cyanea.getInstance().getPrimary());
	}
}
