/*
 * Builds the "who" summary for a task: one table row per task resource, showing photo, name info,
 * status text, percentage done and, when known, a last-seen location line. getSummaryView inflates
 * the container and calls getItemView for each resource. getItemView looks for a location first
 * through the resource's device and, only if that yields nothing, through its user. For the user
 * path, buildDistanceForMe formats the distance from the phone's own location. Devices and users
 * come from managers obtained through ServiceFactory, using the company id from
 * ApplicationPreferences.
 */
package com.dornevan.components.taskmanagement.dataprovider.summary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.adpaters.TodoListItemAdapter;
import com.dornevan.components.taskmanagement.dos.LastPosition;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.fragments.task.common.TaskDetailResourceUtils;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.DateUtils;
import com.dornevan.utils.GeoUtils;
import com.bravaren.PercentageIndicator;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskWhoSummaryViewProvider extends AbstractSummaryViewProvider implements IPerspectiveViewProvider {

	@Override
	public View getSummaryView(Task task, TodoListItemAdapter todoListItemAdapter, Context context) {
		View convertView = this.getView(R.layout.who_summary, context);
		TableLayout resourceListLayout = (TableLayout) convertView.findViewById(R.id.resource_list);
		TextView noElementWarning = (TextView) convertView.findViewById(R.id.no_elements_warning);
		List<TaskResource> taskResourceList = task.getTaskResources();
		// A null or empty resource list hides the table and shows the warning view; otherwise the
		// table is shown and the warning hidden.
		if ((taskResourceList != null) && (taskResourceList.size() > 0)) {
			resourceListLayout.setVisibility(View.VISIBLE);
			noElementWarning.setVisibility(View.GONE);
			TableRow row = null;
			for (TaskResource resource : taskResourceList) {
				// Each resource gets a fresh row that wraps its own inflated item layout, so rows
				// appear in list order.
				row = new TableRow(context);
				row.addView(this.getItemView(resource, context));
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				resourceListLayout.addView(row);
			}

		} else {
			resourceListLayout.setVisibility(View.GONE);
			noElementWarning.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Inflates one who_list_item layout and fills it from the resource; the address line is hidden
	 * when neither the device lookup nor the user lookup yields text.
	 */
	private TableLayout getItemView(TaskResource resource, Context context) {
		TableLayout resourceItemLayout = (TableLayout) this.getView(R.layout.who_list_item, context);
		ImageView resourcePhoto = (ImageView) resourceItemLayout.findViewById(R.id.resource_photo);
		Drawable photoDrawable = resource.getImage(context);
		if (photoDrawable != null) {
			resourcePhoto.setImageDrawable(photoDrawable);
		}
		String nameInfo = TaskDetailResourceUtils.buildUserInfo(context, resource);
		TextView nameTextView = (TextView) resourceItemLayout.findViewById(R.id.name_lbl);
		nameTextView.setText(nameInfo);
		TextView statusLabel = (TextView) resourceItemLayout.findViewById(R.id.status_lbl);
		statusLabel.setText(resource.getTaskUserStatus().getDescription());
		PercentageIndicator percIndicator = (PercentageIndicator) resourceItemLayout.findViewById(R.id.perc_indicator);
		percIndicator.setPercentage(resource.getTotalPercentageDone());
		TextView statusAddress = (TextView) resourceItemLayout.findViewById(R.id.status_address);
		String addressInformation = "";
		// The device lookup runs only for a positive device id, which is narrowed to int for the
		// manager call.
		if ((resource.getDeviceId() > 0)) {
			PlannableDevice plannableDevice = ServiceFactory.getInstance().getService(PlannableDeviceManager.class, context)
					.getPlannableDevice(ApplicationPreferences.getInstance().getCompanyId(), (int) resource.getDeviceId());
			// Only a device with a non-empty last address contributes; otherwise
			// addressInformation stays empty and the user lookup below runs.
			if ((plannableDevice != null) && (plannableDevice.getLastPosition() != null) && (plannableDevice.getLastPosition().getLastAddress() != null)
					&& !plannableDevice.getLastPosition().getLastAddress().equals("")) {
				// The stored epoch is treated as seconds and scaled to milliseconds for Date, so
				// 60 becomes 60000.
				Date statusDate = new Date(plannableDevice.getLastPosition().getLastDateEpoch() * 1000L);
				Date currentDate = new Date();
				String dateDifference = DateUtils.dateDiffInMinutes(context, statusDate, currentDate, 2, 0);
				// A null or empty difference falls back to the priority_now string.
				if ((dateDifference == null) || dateDifference.equals("")) {
					dateDifference = context.getString(R.string.priority_now);
				}
				// Any minus sign is removed from the difference text, and the line reads
				// "<difference> @ <address>".
				dateDifference = dateDifference.replace("-", "");
				addressInformation = dateDifference + " @ " + plannableDevice.getLastPosition().getLastAddress();
			}
		}
		// The user's last position is used only when the device path gave no address.
		if ((addressInformation == null) || (addressInformation.length() == 0)) {
			if ((resource.getUserId() > 0)) {
				PlannableUser plannableUser = ServiceFactory.getInstance().getService(IPlannableUserManager.class, context)
						.getPlannableUser(ApplicationPreferences.getInstance().getCompanyId(), resource.getUserId());
				if ((plannableUser != null) && (plannableUser.getLastPosition() != null) && (plannableUser.getLastPosition().getLastAddress() != null)
						&& !plannableUser.getLastPosition().getLastAddress().equals("")) {
					String dateDifferenceUser = "";
					Date statusDate = new Date(plannableUser.getLastPosition().getLastDateEpoch() * 1000L);
					Date currentDate = new Date();
					dateDifferenceUser = DateUtils.dateDiffInMinutes(context, statusDate, currentDate, 2, 0);
					String formatError = context.getResources().getString(R.string.who_info_address);
					// When no current location is available, geoInfo stays empty and the formatted
					// line has an empty distance part.
					Location currentLocation = GeoUtils.getMyLocation(context, false);
					String geoInfo = "";
					if (currentLocation != null) {
						LastPosition lastPosition = plannableUser.getLastPosition();
						// The destination copies the current fix and overwrites only latitude and
						// longitude, so distanceTo measures, in meters, from the phone to the
						// user's last reported point.
						Location destinationLocation = new Location(currentLocation);
						destinationLocation.setLatitude(lastPosition.getLastLatitude());
						destinationLocation.setLongitude(lastPosition.getLastLongitude());
						Float distance = currentLocation.distanceTo(new Location(destinationLocation));
						geoInfo = this.buildDistanceForMe(distance, context);
					}

					// With no difference text, who_info_address_now is filled with two arguments
					// (address, distance); otherwise who_info_address takes three (difference,
					// address, distance). Each string's placeholders must match those counts.
					if ((dateDifferenceUser == null) || dateDifferenceUser.equals("")) {
						formatError = context.getResources().getString(R.string.who_info_address_now);
						addressInformation = String.format(formatError, plannableUser.getLastPosition().getLastAddress(), geoInfo);

					} else {
						dateDifferenceUser = dateDifferenceUser.replace("-", "");
						addressInformation = String.format(formatError, dateDifferenceUser, plannableUser.getLastPosition().getLastAddress(), geoInfo);

					}
				}
			}
		}

		// Empty text hides the address view rather than leaving a blank line.
		if ((addressInformation != null) && (addressInformation.length() > 0)) {
			statusAddress.setVisibility(View.VISIBLE);
			statusAddress.setText(addressInformation);
		} else {
			statusAddress.setVisibility(View.GONE);
		}

		statusLabel.setText(resource.getTaskUserStatus().getDescription());

		return resourceItemLayout;
	}

	/**
	 * Picks a unit by size. Under 1000, meters are shown with no decimals (742.6 gives "743").
	 * Below 10000, kilometers are shown with three decimals (2500 gives "2.500"). From 10000 up,
	 * whole kilometers are shown (12345 gives "12"). Each value is followed by the unit
	 * abbreviation and the away suffix strings, and Locale.US keeps a period as the decimal
	 * separator.
	 */
	private String buildDistanceForMe(Float distance, Context context) {
		if (distance < 1000) {
			return String.format(Locale.US, "%.0f %s %s", distance, context.getResources().getString(R.string.metric_system_meters_abrev),
					context.getResources().getString(R.string.away_suffix));
		}
		if (distance < 10000) {
			return String.format(Locale.US, "%.3f %s %s", distance / 1000.0, context.getResources().getString(R.string.metric_system_km_abrev),
					context.getResources().getString(R.string.away_suffix));
		}

		return String.format(Locale.US, "%.0f %s %s", distance / 1000.0, context.getResources().getString(R.string.metric_system_km_abrev),
				context.getResources().getString(R.string.away_suffix));
	}

}
