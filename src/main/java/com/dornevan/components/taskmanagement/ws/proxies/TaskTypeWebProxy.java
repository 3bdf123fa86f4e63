/*
 * Builds the GET request URL that fetches task types for every company the user can manage, and
 * supplies the XML handler that parses the reply. getUrl joins the ids of the manageable companies
 * with commas and places them in a fixed query string next to the start date, culture and time
 * zone. getXMLParser hands the loader's own collection to the adapter, so parsed TaskType objects
 * land in that collection.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.TaskType;
import com.dornevan.components.taskmanagement.ws.adapters.TaskTypeWebAdapater;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.util.ArrayList;
import java.util.Locale;

 public class TaskTypeWebProxy extends QuatenusWSGetLoader<TaskType>
  {
	/**
	 * Sent as the startDate query parameter, formatted as a plain decimal number.
	 */
	private  long startDate;    
	public TaskTypeWebProxy(long pStartDate)
	 {
		this.startDate = pStartDate;
	 }
	@Override
	protected String getUrl(Context pContext,ApplicationPreferences pDataModel) 	
	 {
		 ArrayList<QuatenusCompany> companies = ManeageableCompaniesRegistry.getManeageableCompanies(this.context);
		 StringBuffer str = new StringBuffer();
		 for (QuatenusCompany company : companies) {
			 // A comma goes only before the second and later ids, so ids 4 and 7 give "4,7", and
			 // an empty company list leaves companyIds empty.
			 if(str.length()>0)
				 str.append(",");
			 str.append(company.getCompanyId());
		 }
		 
		 // Locale.US keeps %d in ASCII digits whatever the device locale is. The filter and paging
		 // parameters are always sent empty, and the time zone is always the literal "UTC".
		 return String.format(Locale.US,"%s%s?filter=&companyIds=%s&startDate=%d&cultureInfo=%s&timeZoneOffset=%s&pagesize=&currentPage=&sortColumnName=&sortDirection="
                 ,pDataModel.getUrl(),
                 pContext.getString(R.string.srv_task_types_get),
                 str.toString(),
                 this.startDate,
                 QuatenusSystem.getCultureInfo(),
 				 "UTC"
                 );	     
	 }

	@Override
	protected QuatenusDefaultHandler getXMLParser()
	 {
		return new TaskTypeWebAdapater((ArrayList<TaskType>) this.collection,new QuatenusEncryptedResult());
	 }
  }
