/*
 * Bundles a broker message type, a summary status and the list view it belongs to. All three
 * fields are final and set once in the constructor, then read back through getters, and the class
 * holds no other logic.
 */
package com.dornevan.components.taskmanagement.dos.broker;

import android.widget.ListView;

import com.dornevan.components.taskmanagement.dos.SummaryStatusInfo;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;

public class SummaryBrokerMessage {

	private final SummaryStatusInfo info;
	private final ListView parentListView;
	private final TaskManagementBrokerMessage messageType;
	
	public SummaryBrokerMessage(TaskManagementBrokerMessage messageType, SummaryStatusInfo info, ListView parentListView) {
		this.messageType = messageType;
		this.info = info;
		this.parentListView = parentListView;
	}

	public TaskManagementBrokerMessage getMessageType() {
		return messageType;
	}

	public SummaryStatusInfo getInfo() {
		return info;
	}

	public ListView getParentListView() {
		return parentListView;
	}	
}
