/*
 * Builds the SOAP envelope for an AddTaskResourceComment call, which posts a comment on a task.
 * getSoapEnvelope reads the comment and task given to the constructor and adds one child element
 * per field in a fixed order. It nests a commentTags element, holding one ResourcesCommentTag per
 * tag, only when the comment has tags. It then appends the app name, app version and the token
 * from the preferences passed to the superclass, and hands the root element to SoapBuilder for
 * serialisation. The fields are only read, never changed.
 */
package com.dornevan.components.taskmanagement.ws.soap;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.TaskResourceCommentTag;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.soap.SoapBuilder;
import com.dornevan.soap.SoapComplexElement;
import com.dornevan.soap.SoapSimpleElement;
import com.dornevan.soap.helpers.QuatenusSoapHelper;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.utils.DeviceUtils;

public class TaskResourceCommentSOAPBuilder extends QuatenusSoapHelper {

	private TaskResourceComment comment;
	private Task task;

	/**
	 * Neither task nor aComment is checked here; a null one fails only later, when getSoapEnvelope
	 * dereferences it.
	 */
	public TaskResourceCommentSOAPBuilder(final ApplicationPreferences dataModel, Task task,TaskResourceComment aComment) {
		super(dataModel);
		this.comment = aComment;
		this.task = task;
		
	}

	/**
	 * Element names for the request; the ones prefixed TAG_ are children of each
	 * ResourcesCommentTag element.
	 */
	private static class TaskResourceCommentSOAPTags {
		public final static String COMMENT_TEXT = "commentText";
		public final static String ORIGIN = "origin";
		public final static String TAG_USER_ID = "UserId";
		public final static String USER_ID = "userId";
		public final static String TAG = "ResourcesCommentTag";
		public final static String TAG_BECI_IS_DEFAULT = "BusinessEntityContactInfoDetailIsDefault";
		public final static String TAG_BECI_ADDRESS = "BusinessEntityContactInfoDetailContactAddress";
		public final static String TAG_BECI_NAME = "BusinessEntityContactInfoName";
		public final static String TAG_POSITION = "PositionNumber";
		public final static String TAG_USER_EMAIL = "UserEmail";
		public final static String TAG_USER_LOGIN = "UserLogin";
		public final static String TAG_USER_NAME = "UserName";
		public final static String TAG_BECI_ID = "BusinessEntityContactInfoDetailId";
		public final static String TAGS = "commentTags";
		public final static String COMMENT_TEXT_ORIGINAL = "commentTextOriginal";
		public final static String COMPANY_ID = "companyId";
		public final static String ADD_TASK_RESOURCE_COMMENT = "AddTaskResourceComment";
		public final static String TAG_BECI_TYPE = "BusinessEntityContactInfoDetailContactType";
		public final static String TAG_BECI_DEPARTMENT = "BusinessEntityContactInfoDepartment";
		public final static String APP_VERSION = "appVersion";
		public final static String APP_NAME = "appName";
		public final static String TASK_ID = "taskId";
		public final static String COMMENT_EPOCH = "writeTimeEpoch";
		
		
	}

	@Override
	public String getSoapEnvelope() {

		SoapBuilder soapBuilder = new SoapBuilder();

		// The root element is the AddTaskResourceComment operation. The two namespaces declared on
		// it bind the prefixes "i" and "sin", which the child elements below refer to.
		SoapComplexElement addLocationService = new SoapComplexElement(TaskResourceCommentSOAPTags.ADD_TASK_RESOURCE_COMMENT,"");
		addLocationService.addNamespace("http://www.w3.org/2001/XMLSchema-instance", "i");
		addLocationService.addNamespace("http://schemas.datacontract.org/2004/07/Sinfic.Quatenus.QDats.DataContracts", "sin");

		 
		// taskId comes from the comment but companyId comes from the task, so both objects must be
		// non-null.
		addLocationService.addSoapElement(
				new SoapSimpleElement(TaskResourceCommentSOAPTags.TASK_ID, "", 
						String.valueOf(this.comment.getTaskID()),"i"));
		addLocationService.addSoapElement(
				new SoapSimpleElement(TaskResourceCommentSOAPTags.COMPANY_ID, "", 
						 String.valueOf(this.task.getCompanyId()),"i"));

		addLocationService.addSoapElement(
				new SoapSimpleElement(TaskResourceCommentSOAPTags.USER_ID, "", 
						 String.valueOf(this.comment.getUserID()),"i"));

		addLocationService.addSoapElement(
				new SoapSimpleElement(TaskResourceCommentSOAPTags.COMMENT_TEXT, "", 
						this.comment.getText(),"i"));

		// The origin value is always the literal "M".
		addLocationService.addSoapElement(
				new SoapSimpleElement(TaskResourceCommentSOAPTags.ORIGIN, "",
						"M","i"));

		// cultureInfo and timeZoneInfo pass null as the last argument where the other top-level
		// fields pass "i". The time zone is fixed to "UTC", as in the GET proxies.
		addLocationService.addSoapElement(
				new SoapSimpleElement("cultureInfo", "", 
						 QuatenusSystem.getCultureInfo(),null));    
		
		addLocationService.addSoapElement(
				new SoapSimpleElement("timeZoneInfo", "", 
						 "UTC",null)); 
		
		// Both the parsed text (getText) and the raw text (getUnparsedText) are sent.
		addLocationService.addSoapElement(
				new SoapSimpleElement(TaskResourceCommentSOAPTags.COMMENT_TEXT_ORIGINAL, "", 
						this.comment.getUnparsedText(),"i"));
			
		
		 
		//tags Stuff
		if(this.comment.getTags().size()>0) {
			 
			// The block runs only when the list is non-empty, so a comment without tags sends no
			// commentTags element at all. getTags must not return null.
			SoapComplexElement tags = new SoapComplexElement(TaskResourceCommentSOAPTags.TAGS,"");
			
			for (TaskResourceCommentTag aTag : this.comment.getTags()) {
				// Each tag element and its children pass "sin" as the second argument, where
				// top-level fields pass "".
				SoapComplexElement aTagElement = new SoapComplexElement(TaskResourceCommentSOAPTags.TAG,"sin");
				// Each optional tag field is left out when it is null rather than sent empty;
				// non-string values go through String.valueOf.
				if(aTag.getBusinessEntityContactInfoDepartment()!=null)
					aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_BECI_DEPARTMENT,"sin",
							String.valueOf(aTag.getBusinessEntityContactInfoDepartment()),"i"));
				if(aTag.getBusinessEntityContactInfoDetailContactAddress()!=null)
					aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_BECI_ADDRESS,"sin",
							aTag.getBusinessEntityContactInfoDetailContactAddress(),"i"));
				if(aTag.getBusinessEntityContactInfoDetailContactType()!=null)
					aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_BECI_TYPE,"sin",
							String.valueOf(aTag.getBusinessEntityContactInfoDetailContactType()),"i"));
				if(aTag.getBusinessEntityContactInfoDetailId()!=null)
					aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_BECI_ID,"sin",
							String.valueOf(aTag.getBusinessEntityContactInfoDetailId()),"i"));
				if(aTag.getBusinessEntityContactInfoDetailIsDefault()!=null)
					aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_BECI_IS_DEFAULT,"sin",
							String.valueOf(aTag.getBusinessEntityContactInfoDetailIsDefault()),"i"));
				if(aTag.getBusinessEntityContactInfoName()!=null)
					aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_BECI_NAME,"sin",
							aTag.getBusinessEntityContactInfoName(),"i"));
				
				// The position is written with no null check, so it is present for every tag.
				aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_POSITION,"sin",
						String.valueOf(aTag.getPosition()),"i"));
 
				if(aTag.getUserEmail()!=null)
					aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_USER_EMAIL,"sin",
							aTag.getUserEmail(),"i"));
				
				if(aTag.getUserId()!=null)
					aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_USER_ID,"sin",
							String.valueOf(aTag.getUserId()),"i"));
				
				if(aTag.getUserLogin()!=null)
					aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_USER_LOGIN,"sin",
							aTag.getUserLogin(),"i"));
				
				if(aTag.getUserName()!=null)
					aTagElement.addSoapElement(new SoapSimpleElement(TaskResourceCommentSOAPTags.TAG_USER_NAME,"sin",
							aTag.getUserName(),"i"));
				
				tags.addSoapElement(aTagElement);
			}
			addLocationService.addSoapElement(tags);
		}
		
		
		// writeTimeEpoch comes after the tag block, so the tail order is commentTextOriginal, then
		// commentTags (if any), then writeTimeEpoch, appName, appVersion, userName, password and
		// token.
		addLocationService.addSoapElement(
				new SoapSimpleElement(TaskResourceCommentSOAPTags.COMMENT_EPOCH, "", 
							String.valueOf(this.comment.getCommentDate()),"i"));

		// The app name and version are read through the application instance returned by
		// QuatenusBaseApplication.get().
		addLocationService.addSoapElement(
				new SoapSimpleElement(TaskResourceCommentSOAPTags.APP_NAME, "", 
						DeviceUtils.getAppName(QuatenusBaseApplication.get()),"i"));

		addLocationService.addSoapElement(
				new SoapSimpleElement(TaskResourceCommentSOAPTags.APP_VERSION, "", 
						DeviceUtils.getAppVersion(QuatenusBaseApplication.get()),"i"));

		// The userName and password elements are always present but carry null values.
		addLocationService.addSoapElement(new SoapSimpleElement("userName", "", null, null));

		addLocationService.addSoapElement(new SoapSimpleElement("password", "", null, null));

		// Only the token carries a value here; preferences.getToken() must return a non-null
		// object.
		addLocationService.addSoapElement(new SoapSimpleElement("token", "", this.preferences.getToken().getToken(), null));

		return soapBuilder.buildSoap(addLocationService);

	}

}
