/*
 * Reads TasksTypesToSynchronize elements from a SAX stream into TaskType objects and appends each
 * finished object to a list the caller supplies. startDocument empties that list and the text
 * buffer. startElement resets the buffer and opens a new TaskType at each wrapper. endMyElement
 * routes each child element's text to a setter chosen by tag name, converting it to an int,
 * boolean, char, string or to Priority and SynchronizationAction values. Several known tags are
 * matched but not stored, and tags that are not listed are ignored.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import android.util.Log;

import com.dornevan.components.taskmanagement.dos.Priority;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.dos.TaskType;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskTypeWebAdapater extends QuatenusDefaultHandler {
	
	/**
	 * Tags are matched case-sensitively with equals, so IsWorkWorder must arrive spelled exactly
	 * as written here for the work-order flag to be read.
	 */
	private static class TaskTypeWebAdapaterXMLTags{
		public static final String XML_TAG = "TasksTypesToSynchronize";
		public static final String TASK_TYPE_ID = "TaskTypeId";
		public static final String COMPANY_ID = "CompanyId";
		public static final String DESCRIPTION = "Description";
		public static final String ESTIMATED_TIME = "EstimatedTime";
		public static final String PRIORITY = "Priority";
		public static final String ALL_DAY_TASK = "AllDayTask";
		public static final String INTERNAL_TYPE = "InternalType";
		public static final String ORIGIN = "Origin";
		public static final String RESOURCES_IMAGE_SMALL = "ResourceImageSmall";
		public static final String RESOURCES_IMAGE_BIG = "ResourceImageBig";
		public static final String NOTES = "Notes";
		public static final String TASK_TYPE_COLOR = "TaskTypeColor";
		public static final String CONTAINER_ID = "ContainerId";
		public static final String CONTAINER = "Container";
		public static final String USER_ID = "UserId";
		public static final String USER = "User";
		public static final String TASK_TYPE_NUMBER = "TaskTypeNumber";
		public static final String SYNCHRONIZATION_ACTION = "Action";
		public static final String IS_ENABLED = "IsEnabled";
		public static final String IS_WORK_ORDER = "IsWorkWorder";
		public static final String EMPTY = "";
	}
	
	protected ArrayList<TaskType> taskTypes = null;
	/**
	 * The object being filled between a wrapper's start and end. It is replaced rather than
	 * cleared when the next wrapper opens, so entries already in the list stay untouched.
	 */
	protected TaskType taskType = null;
	
	public TaskTypeWebAdapater(ArrayList<TaskType> taskTypes,
			QuatenusEncryptedResult encryptor) {
		super(encryptor);
		this.taskTypes = taskTypes;
	}

	@Override
	public void endMyElement(String uri, String localName, String name)
			throws SAXException {
		
		try{
		
			if(localName.equals(TaskTypeWebAdapaterXMLTags.XML_TAG)){
				// Adds the instance that startElement created for this wrapper; the child setters
				// below have written into that same object.
				this.getTaskTypes().add(this.taskType);
			}//End of main
			else if(!valorActual.toString().equals(TaskTypeWebAdapaterXMLTags.EMPTY)){
				// Empty elements change nothing and keep the field's existing value. The
				// InternalType, resource image, Container and User branches below match their tags
				// but store nothing, so those values are discarded.
				if(localName.equals(TaskTypeWebAdapaterXMLTags.TASK_TYPE_ID)){
					taskType.setTaskTypeId(getCurrentValueAsInt());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.COMPANY_ID)){
					taskType.setCompanyId(getCurrentValueAsInt());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.DESCRIPTION)){
					taskType.setDescription(getCurrentValueAsString());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.ESTIMATED_TIME)){
					taskType.setEstimatedTime(getCurrentValueAsInt());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.PRIORITY)){
					taskType.setPriority(Priority.from(getCurrentValueAsInt()));
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.ALL_DAY_TASK)){
					taskType.setAllDayTask(getCurrentValueAsBoolean());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.INTERNAL_TYPE)){
					//Nothing
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.ORIGIN)){
					taskType.setOrigin(getCurrentValueAsChar());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.RESOURCES_IMAGE_SMALL)||localName.equals(TaskTypeWebAdapaterXMLTags.RESOURCES_IMAGE_BIG)){
					//Nothing
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.NOTES)){
					taskType.setNotes(getCurrentValueAsString());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.TASK_TYPE_COLOR)){
					taskType.setTaskTypeColor(getCurrentValueAsString());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.CONTAINER_ID)){
					taskType.setContainerId(getCurrentValueAsInt());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.CONTAINER)){
					//Nothing
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.USER_ID)){
					taskType.setUserID(getCurrentValueAsInt());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.USER)){
					//Nothing
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.TASK_TYPE_NUMBER)){
					taskType.setTaskTypeNumber(getCurrentValueAsInt());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.SYNCHRONIZATION_ACTION)){
					taskType.setSynchronizationAction(SynchronizationAction.fromActionCode(getCurrentValueAsChar()));
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.IS_ENABLED)){
					taskType.setEnabled(getCurrentValueAsBoolean());
				}
				else if(localName.equals(TaskTypeWebAdapaterXMLTags.IS_WORK_ORDER)){
					taskType.setWorkOrder(getCurrentValueAsBoolean());
				}
			}
		}catch(Exception e){
			// Any exception from a conversion or setter is logged at info level, the affected
			// field stays as it was, and parsing goes on with the next element.
			Log.i("Quatenus Error", e.toString());
		} 
		// Placed outside the try, so the buffer is emptied even when a conversion throws, and
		// stale text never reaches the next element.
		this.valorActual.delete(0, this.valorActual.length());
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.valorActual = new StringBuilder();
		// Uses getTaskTypes, the same accessor endMyElement adds through, to clear the caller's
		// list before any TaskType is added.
		this.getTaskTypes().clear();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Resets the buffer at every element start, so text gathered before this element is not
		// counted as its value.
		valorActual.delete(0, valorActual.length());
		if(localName.equals(TaskTypeWebAdapaterXMLTags.XML_TAG)){
			this.taskType = new TaskType();
		}
	}

	private ArrayList<TaskType> getTaskTypes() {
		return taskTypes;
	}

}
