/*
 * Holds the views of one location row and fills them from a TaskDetailLocalItem. Text fields are
 * rendered as HTML, with null shown as empty. The delete control is visible only for deletable
 * items and calls the item's onDelete. For type 0 or 1 the holder asks the matching geo service
 * for the item's image and passes itself as the listener, so OnImageDownloaded later shows or
 * hides the picture. The image name stored in a field ties that callback to the item populated
 * most recently.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.contract.IQmxImageDownloaded;
import com.dornevan.servicefactory.ServiceFactory;
import com.galratec.contract.GeoAreaManager;
import com.qmxgeoobjects.contract.GeoObjectManager;

public class TaskDetailLocalHolder implements IQmxImageDownloaded {

	private View row;
	private TextView title = null;
	private TextView address = null;
	private TextView postalCode = null;
	private TextView location = null;
	private TextView position = null;
	private ImageView image = null;
	private LinearLayout deletableLayout = null;
	private ImageView delete = null;
	/**
	 * Name of the image last requested in populateFrom, which the download callback compares
	 * against the name it receives.
	 */
	private String imageName;

	public TaskDetailLocalHolder(View row) {
		this.row = row;
		this.title = (TextView) row.findViewById(R.id.title);
		this.address = (TextView) row.findViewById(R.id.address);
		this.postalCode = (TextView) row.findViewById(R.id.postal_code);
		this.location = (TextView) row.findViewById(R.id.location);
		this.position = (TextView) row.findViewById(R.id.position);
		this.image = (ImageView) row.findViewById(R.id.image);
		this.deletableLayout = (LinearLayout) row.findViewById(R.id.deletelayout);
		this.delete = (ImageView) row.findViewById(R.id.delete);
	}

	public void populateFrom(final TaskDetailLocalItem item)
	{
		// A new listener is set on each populate, so a recycled row deletes the item it now shows
		// rather than an earlier one.
		this.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.onDelete();
			}
		});

		imageName = item.getImageName();

		this.title.setText(Html.fromHtml(item.getTitle() != null ? item.getTitle() : ""));
		this.address.setText(Html.fromHtml((item.getAddress() != null ? item.getAddress() : "")));
		this.postalCode.setText(Html.fromHtml((item.getPostalCode() != null ? item.getPostalCode() : "")));
		this.location.setText(Html.fromHtml((item.getLocation() != null ? item.getLocation() : "")));
		this.position.setText(String.valueOf(item.getPosition()));
		// The image stays hidden and empty until the download callback delivers a drawable.
		this.image.setVisibility(View.INVISIBLE);
		this.image.setImageDrawable(null);

		if (item.isDeletable()) {
			this.deletableLayout.setVisibility(View.VISIBLE);
		} else {
			this.deletableLayout.setVisibility(View.GONE);
		}

		if (item.getType() == 0) {
			ServiceFactory.getInstance().getService(GeoAreaManager.class, row.getContext()).getImage(row.getContext(), item.getImageName(), this);
		} else if (item.getType() == 1) {
			ServiceFactory.getInstance().getService(GeoObjectManager.class, row.getContext()).getImage(row.getContext(), item.getImageName(), this);
		}
	}

	@Override
	public void OnImageDownloaded(String imageName, Drawable image, Object tag) {
		// The picture is shown only when the callback's name equals the last requested name and a
		// drawable came back. If a reply for "a.png" arrives after the row has moved on to
		// "b.png", the view is hidden instead.
		if (this.imageName != null && (this.imageName == null || this.imageName.equals(imageName))) {
			if (image != null) {
				this.image.setVisibility(View.VISIBLE);
				this.image.setImageDrawable(image);
			} else {
				this.image.setVisibility(View.INVISIBLE);
				this.image.setImageDrawable(null);
			}
		} else {
			this.image.setVisibility(View.INVISIBLE);
			this.image.setImageDrawable(null);
		}
	}
}
