/*
 * Builds result objects for adding a comment to a task resource from a SAX response stream and
 * appends them to a list that the caller supplies. startDocument empties that list and the text
 * buffer. startElement opens a fresh result at each AddTaskResourceCommentResult element.
 * endMyElement copies the Result and ResultMessage text into that result, then adds it to the list
 * when the wrapper closes.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import android.util.Log;

import com.dornevan.components.taskmanagement.dos.ws.TaskResourceCommentSetServiceResult;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskSetResourceCommentWebAdapter extends QuatenusDefaultHandler{
	
	private static class TaskSetResourceCommentWebAdapterXMLTags{
		public static final String XML_TAG = "AddTaskResourceCommentResult";
		public static final String RESULT = "Result";
		public static final String RESULT_MESSAGES = "ResultMessage";
		public static final String EMPTY = "";
	}
	
	/**
	 * The caller owns this list and it is filled in place; whatever it held before is dropped at
	 * each document start.
	 */
	protected List<TaskResourceCommentSetServiceResult> results = null;
	protected TaskResourceCommentSetServiceResult result = null;
	
	public TaskSetResourceCommentWebAdapter(List<TaskResourceCommentSetServiceResult> results, QuatenusEncryptedResult encryptor) {
		super(encryptor);
		this.results = results;
		
	}
	
	@Override
	public void endMyElement(String uri, String localName, String name) throws SAXException {
		try{
			if(localName.equals(TaskSetResourceCommentWebAdapterXMLTags.XML_TAG)){
				// Adds the object that was opened when this wrapper started, so a response with
				// two wrappers gives two list entries.
				results.add(result);
			}//End of main
			else if(!valorActual.toString().equals(TaskSetResourceCommentWebAdapterXMLTags.EMPTY)){
				// Only non-empty text gets here, so an empty Result or ResultMessage leaves that
				// field as the new object had it.
				if(localName.equals(TaskSetResourceCommentWebAdapterXMLTags.RESULT)){
					result.setResult(getCurrentValueAsString());
				}else if(localName.equals(TaskSetResourceCommentWebAdapterXMLTags.RESULT_MESSAGES)){
					result.setResultMessage(getCurrentValueAsString());
				}
			}
			valorActual.delete(0, valorActual.length());
		}catch(Exception e){
			Log.i("Quatenus Error", e.toString());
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
	
		valorActual.delete(0, valorActual.length());
		
		if(localName.equals(TaskSetResourceCommentWebAdapterXMLTags.XML_TAG)){
			this.result = new TaskResourceCommentSetServiceResult();
		}
		
	}
	
}
