/*
 * Fills a sync error row. The header joins the translated sync type and the local timestamp,
 * formatted as yyyy-MM-dd HH:mm:ss, with " @ ", and the second view shows the result message.
 * buildHeader is static and can be called without a holder instance.
 */
package com.lorlarel.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.dos.SyncErrorData;
import com.dornevan.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SyncErrorsListHolder {
	
	public TextView header;
	public TextView resultMessage;

	public void populateFrom(Context ctx, SyncErrorData item) {
		header.setText(buildHeader(ctx, item));
		resultMessage.setText(item.getResultMessage());
	}

	public static String buildHeader(Context ctx, SyncErrorData item) {
		final String dateFormat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
		String timeStamp = formatter.format(DateUtils.convertEpochInMillisToDate(item.getLocalTimeStamp()));

		return String.format(Locale.US, "%s @ %s", SyncDataType.getTranslation(ctx, item.getSyncType()), timeStamp);
	}
}
