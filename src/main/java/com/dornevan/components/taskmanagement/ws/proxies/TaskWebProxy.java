/*
 * Builds the GET request URL that fetches tasks by id list and company, and supplies the XML
 * handler that parses the reply. getUrl always writes the parameters in the order taskIds,
 * companyId, cultureInfo, timeZoneInfo. Any value left out still keeps its "name=" part.
 * getXMLParser passes the loader's collection and the totalRows value to TaskWebAdapter, which
 * fills that collection with Task objects.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.ws.adapters.TaskWebAdapter;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;

public class TaskWebProxy extends QuatenusWSGetLoader<Task> 
{
	private final int companyId;
	private final String taskIds;
	/**
	 * Passed as it is to TaskWebAdapter in getXMLParser; this class never reads it otherwise.
	 */
	private Integer totalRows;
	/**
	 * Query parameter names, kept in one place so getUrl spells them the same way each time.
	 */
	private static class TaskWebProxyURLParamNames
	 {
	   public static final String TASK_LIST = "taskIds";
	   public static final String COMPANY_ID = "companyId";
	   public static final String CULTURE_INFO = "cultureInfo";
	   public static final String TIME_ZONE_INFO = "timeZoneInfo";
	 }
	  
	public TaskWebProxy( int pCompanyId, final String pTaskIds, Integer pTotalRows) {
	   super();
	   this.taskIds  = pTaskIds;
	   this.companyId = pCompanyId;
	   this.totalRows = pTotalRows;
	  }
	 
	
	@Override
	protected String getUrl(Context pContext,ApplicationPreferences pDataModel) 	
	 {
	   StringBuilder sb = new StringBuilder(String.format("%s%s?",pDataModel.getUrl(), 
			   pContext.getString(R.string.srv_tasks_get))); 		 
	   //Add the task list.
		sb.append(String.format("%s=",TaskWebProxyURLParamNames.TASK_LIST));
		
		// A null or empty id list leaves "taskIds=" with no value. Otherwise the string is
		// appended verbatim, with no URL encoding.
		if(this.taskIds != null && this.taskIds.length() > 0)
			sb.append(String.format("%s",this.taskIds));
		
		// Example: companyId 12 and taskIds "5,9" give
		// "...?taskIds=5,9&companyId=12&cultureInfo=<culture>&timeZoneInfo=UTC".
		sb.append(String.format("&%s=",TaskWebProxyURLParamNames.COMPANY_ID));
		
		// -1 means no company filter
		if(this.companyId != -1)
			sb.append(String.valueOf(this.companyId));
			
		sb.append(String.format("&%s=%s",TaskWebProxyURLParamNames.CULTURE_INFO,
				 QuatenusSystem.getCultureInfo()));   
		
		sb.append(String.format("&%s=%s",TaskWebProxyURLParamNames.TIME_ZONE_INFO,
				 "UTC")); 
		
		return sb.toString();
	 }

	@Override
	protected QuatenusDefaultHandler getXMLParser()
	 {
		// The cast assumes the inherited collection is an ArrayList.
		return new TaskWebAdapter( (ArrayList<Task>) this.collection,this.totalRows,new QuatenusEncryptedResult());
	 }
  }
