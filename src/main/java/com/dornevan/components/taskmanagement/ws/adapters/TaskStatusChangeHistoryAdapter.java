/*
 * Turns TasksStatusChangeHistory elements from a SAX stream into TaskStatusChangeHistory records
 * and appends them to a list the caller supplies. A new record is created when each wrapper opens.
 * Its child elements set the task, company, status, action time and action user, and the record is
 * added when the wrapper closes. This handler has no try/catch, so an exception thrown while
 * parsing a value propagates out of endMyElement.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import com.dornevan.components.taskmanagement.dos.TaskStatus;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskStatusChangeHistoryAdapter extends QuatenusDefaultHandler{
	
	public static class TaskStatusChangeHistoryXMLTags{
		public static final String XML_TAG = "TasksStatusChangeHistory";
		public static final String TASK_ID = "TaskId";
		public static final String COMPANY_ID = "CompanyId";
		public static final String TASK_STATUS = "TaskStatus";
		public static final String ACTION_DATE = "ActionDateAsEpoch";
		public static final String ACTION_USER_ID = "ActionUserId";
		public static final String ACTION_USER_NAME = "ActionUserName";
	}
	
	private ArrayList<TaskStatusChangeHistory> collection;
	private TaskStatusChangeHistory changeHistory;
	
	public TaskStatusChangeHistoryAdapter(ArrayList<TaskStatusChangeHistory> collection, QuatenusEncryptedResult encryptor) {
		super(encryptor);
		this.collection = collection;
	}
	
	@Override
	public void endMyElement(String uri, String localName, String name) throws SAXException {
		if(localName.equals(TaskStatusChangeHistoryXMLTags.XML_TAG)){
			collection.add(this.changeHistory);
		}else if(valorActual.length()>0){
			// Only non-empty text is applied. Numeric values are trimmed first, so " 42 " parses
			// to 42, while text like "4a" throws NumberFormatException out of this method.
			if(localName.equals(TaskStatusChangeHistoryXMLTags.ACTION_DATE)){
				// Parsed as a long, while the ids below are parsed as ints.
				changeHistory.setActionDateAsEpoch(Long.parseLong(valorActual.toString().trim()));
			}else if(localName.equals(TaskStatusChangeHistoryXMLTags.ACTION_USER_ID)){
				changeHistory.setActionUserId(Integer.parseInt(valorActual.toString().trim()));
			}else if(localName.equals(TaskStatusChangeHistoryXMLTags.ACTION_USER_NAME)){
				changeHistory.setActionUserName(valorActual.toString().trim());
			}else if(localName.equals(TaskStatusChangeHistoryXMLTags.COMPANY_ID)){
				changeHistory.setCompanyId(Integer.parseInt(valorActual.toString().trim()));
			}else if(localName.equals(TaskStatusChangeHistoryXMLTags.TASK_ID)){
				changeHistory.setTaskId(Integer.parseInt(valorActual.toString().trim()));
			}else if(localName.equals(TaskStatusChangeHistoryXMLTags.TASK_STATUS)){
				changeHistory.setStatus(TaskStatus.from(this.getCurrentValueAsChar()));
			}
		}
		valorActual.delete(0, valorActual.length());
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		valorActual = new StringBuilder();
		// Clears the caller's list, so a reused adapter does not keep records from an earlier
		// document.
		collection.clear();
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		valorActual.delete(0, valorActual.length());
		if(localName.equals(TaskStatusChangeHistoryXMLTags.XML_TAG)){
			changeHistory = new TaskStatusChangeHistory();
		}
	}
}
