/*
 * Enumerates the kinds of synchronized data, each with a two-letter code used by from() and a
 * string resource used by getTranslation. Both lookups go through static maps, filled once when
 * the enum class initializes, after every constant exists.
 */
package com.dornevan.components.taskmanagement.dos;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;

import java.util.HashMap;
import java.util.Map;

public enum SyncDataType {
	
	PERIPHERIAL_DATA("PD"),
	TASKS_DOWNLOAD("TD"),
	TASKS_UPLOAD("TU"),
	TASKS_STATUS_DOWNLOAD("TS"),
	TASKS_DIGITAL_OBJECTS_DOWLOAD("TO"),
	PLANNABLE_USERS("PU"),
	PLANNABLE_DEVICES("PV"),
	PLANNABLE_LOCATIONS("PL"),
	GEO_OBJECTS_DOWNLOAD("GE"),
	TASKS_STATISTICS_DOWNLOAD("TT"),
	USER_STATES_DOWNLOAD("US");
	
	/**
	 * Built after the enum constants exist, so getCode is valid here. Each code is unique.
	 */
	private static final Map<String, SyncDataType> mapping = new HashMap<String, SyncDataType>(){{
		put(PERIPHERIAL_DATA.getCode(), PERIPHERIAL_DATA);
		put(TASKS_DOWNLOAD.getCode(), TASKS_DOWNLOAD);
		put(TASKS_UPLOAD.getCode(), TASKS_UPLOAD);
		put(TASKS_STATUS_DOWNLOAD.getCode(), TASKS_STATUS_DOWNLOAD);
		put(TASKS_DIGITAL_OBJECTS_DOWLOAD.getCode(), TASKS_DIGITAL_OBJECTS_DOWLOAD);
		put(PLANNABLE_USERS.getCode(), PLANNABLE_USERS);
		put(PLANNABLE_DEVICES.getCode(), PLANNABLE_DEVICES);
		put(PLANNABLE_LOCATIONS.getCode(), PLANNABLE_LOCATIONS);
		put(GEO_OBJECTS_DOWNLOAD.getCode(), GEO_OBJECTS_DOWNLOAD);
		put(TASKS_STATISTICS_DOWNLOAD.getCode(), TASKS_STATISTICS_DOWNLOAD);
		put(USER_STATES_DOWNLOAD.getCode(), USER_STATES_DOWNLOAD);
	}};
	
	/**
	 * Holds string resource ids rather than text. The id is resolved against the caller's context
	 * at display time, so the text follows that context's configuration.
	 */
	private static final Map<SyncDataType, Integer>  	  translations = new HashMap<SyncDataType, Integer>(){{
		put(PERIPHERIAL_DATA, R.string.sync_data_type_peripheral_data);
		put(TASKS_DOWNLOAD, R.string.sync_data_type_task_download);
		put(TASKS_UPLOAD, R.string.sync_data_type_task_upload);
		put(TASKS_STATUS_DOWNLOAD, R.string.sync_data_type_task_status_download);
		put(TASKS_DIGITAL_OBJECTS_DOWLOAD, R.string.sync_data_type_task_digital_objects_download);
		put(PLANNABLE_USERS, R.string.sync_data_type_task_digital_objects_download);
		put(PLANNABLE_DEVICES, R.string.sync_data_type_task_digital_objects_download);
		put(PLANNABLE_LOCATIONS, R.string.sync_data_type_task_digital_objects_download);
		put(GEO_OBJECTS_DOWNLOAD, R.string.sync_data_type_task_digital_objects_download);
		put(TASKS_STATISTICS_DOWNLOAD, R.string.sync_data_type_task_digital_objects_download);
		put(USER_STATES_DOWNLOAD, R.string.sync_data_type_task_digital_objects_download);
	}};
	
	private String code;
			
	private SyncDataType(String code) {
		this.code = code;
	}

	public String getCode(){
		return code;
	}

	public static SyncDataType from(String code){
		// The lookup is exact and case sensitive: from("TD") gives TASKS_DOWNLOAD, while
		// from("td"), an unknown code or null gives null.
		return mapping.get(code);
	}

	public static String getTranslation(Context context, SyncDataType type){
		// Every constant has an entry in translations, so only a null type makes get return null,
		// which then throws NullPointerException when unboxed to the int resource id.
		return context.getResources().getString(translations.get(type));
	}

}
