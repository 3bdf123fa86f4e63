/*
 * Parses the response to a task update into TaskSetWebServiceResult objects, appending one per
 * UpdateTaskNormalizedResult element to a list the caller supplies. A SOAP Fault element is
 * handled the same way: it opens a result at its start and adds it at its close. Its faultcode
 * goes to the result field and its faultstring to the message, so callers read success and fault
 * through one type. startDocument clears both the list and the text buffer before parsing begins.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import android.util.Log;

import com.dornevan.components.taskmanagement.dos.ws.TaskSetWebServiceResult;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskSetWebServiceResultAdapter extends QuatenusDefaultHandler {
	
	private static class TaskSetWebServiceResultAdapterXMLTags{
		public static final String XML_TAG = "UpdateTaskNormalizedResult";
		public static final String RESULT = "Result";
		public static final String RESULT_MESSAGES = "ResultMessage";
		public static final String ASSIGNED_TASK_ID = "TaskId";
		public static final String ASSIGNED_TASK_NUMBER = "TaskNumber";
		public static final String EMPTY = "";
	}
	
	/**
	 * Standard SOAP fault element names, read into the same fields as a normal result.
	 */
	private static class TaskSetWebServiceFaultResultAdapterXMLTags{
		public static final String FAULT_TAG = "Fault";
		public static final String FAULT_CODE = "faultcode";
		public static final String FAULT_STRING = "faultstring";
	}
	
	protected List<TaskSetWebServiceResult> results = null;
	protected TaskSetWebServiceResult result = null;
	
	public TaskSetWebServiceResultAdapter(List<TaskSetWebServiceResult> results, QuatenusEncryptedResult encryptor) {
		super(encryptor);
		this.results = results;
		
	}
	
	@Override
	public void endMyElement(String uri, String localName, String name) throws SAXException {
		try{
			if(localName.equals(TaskSetWebServiceResultAdapterXMLTags.XML_TAG) || localName.equals(TaskSetWebServiceFaultResultAdapterXMLTags.FAULT_TAG)){
				// Closing either a result wrapper or a Fault adds the current object, so a
				// document holding both yields two entries.
				results.add(result);
			}else if(!valorActual.toString().equals(TaskSetWebServiceResultAdapterXMLTags.EMPTY)){
				if(localName.equals(TaskSetWebServiceResultAdapterXMLTags.RESULT) || localName.equals(TaskSetWebServiceFaultResultAdapterXMLTags.FAULT_CODE)){ //isFaultResult
					result.setResult(getCurrentValueAsString());
				}else if(localName.equals(TaskSetWebServiceResultAdapterXMLTags.RESULT_MESSAGES) || localName.equals(TaskSetWebServiceFaultResultAdapterXMLTags.FAULT_STRING)){//isFaultResult
					result.setResultMessage(getCurrentValueAsString());
				}else if(localName.equals(TaskSetWebServiceResultAdapterXMLTags.ASSIGNED_TASK_ID)){
					// Any exception from these conversions or setters is caught below and logged
					// at debug level, and parsing carries on with the next element.
					result.setAssignedTaskID(getCurrentValueAsInt());
				}else if(localName.equals(TaskSetWebServiceResultAdapterXMLTags.ASSIGNED_TASK_NUMBER)){
					result.setAssignedTaskNumber(getCurrentValueAsInt());
				}//end of isUpdateTaskWebServiceResult
			}
			valorActual.delete(0, valorActual.length());
		}catch(Exception e){
			Log.d("Quatenus Error",e.toString());
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		valorActual = new StringBuilder();
		this.results.clear();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		
		// Empties the buffer at each element start, so text gathered before this element is not
		// taken as its value.
		valorActual.delete(0, valorActual.length());
		
		if(localName.equals(TaskSetWebServiceResultAdapterXMLTags.XML_TAG) || localName.equals(TaskSetWebServiceFaultResultAdapterXMLTags.FAULT_TAG)){
			this.result = new TaskSetWebServiceResult();
		}
		
	}
	
}
