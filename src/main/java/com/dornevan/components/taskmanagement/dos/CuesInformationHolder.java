package com.dornevan.components.taskmanagement.dos;

import android.content.Context;

import com.dornevan.servicefactory.ServiceFactory;
import com.lorlarel.base.config.IUsabilityCuesConfigurationProvider;

public class CuesInformationHolder {
	/** Whether to show text cues (descriptions) instead of icons */
	private boolean showTextCues = false;

	/** Whether this {@link CuesInformationHolder} has to be refreshed */
	private boolean needsRefreshing = true;

	/**
	 * {@link CuesInformationHolder} constructor
	 * 
	 * @param context
	 *            an Android {@link Context}
	 */
	public CuesInformationHolder(Context context) {
		this.context = context;
	}

	public boolean isShowTextCues() {
		return showTextCues;
	}

	public void setShowTextCues(boolean showTextCues) {
		this.showTextCues = showTextCues;
	}

	private final Context context;

	public boolean isNeedsRefreshing() {
		return needsRefreshing;
	}

	public void setNeedsRefreshing(boolean needsRefreshing) {
		this.needsRefreshing = needsRefreshing;
		// Passing true refreshes at once and clears the flag again. After any call that returns
		// normally, isNeedsRefreshing() reads false.
		if (needsRefreshing) {
			refresh();
			this.needsRefreshing = false;
		}
	}

	/**
	 * Refreshes all the usability cues configuration settings
	 */
	private void refresh() {
		// The provider is looked up again on every refresh, not cached.
		IUsabilityCuesConfigurationProvider cuesConfigurationProvider = ServiceFactory.getInstance().getService(
				IUsabilityCuesConfigurationProvider.class, context);
		this.showTextCues = cuesConfigurationProvider.showTextCues();
	}
}
