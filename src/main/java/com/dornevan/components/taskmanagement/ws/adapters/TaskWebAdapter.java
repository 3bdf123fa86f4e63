/*
 * Parses a SAX stream of task data from a web service result into Task objects, which it appends
 * to a list the caller supplies. Each task also collects its resources, geo areas, geo entities,
 * waypoints, document-type configurations and documents. startElement creates the object for each
 * opening tag it recognises and raises an isIn flag. endMyElement then sends every closing tag to
 * one process method, chosen by the first raised flag; that method copies the buffered text into
 * the object and, on the container's own closing tag, attaches the object to its parent and lowers
 * the flag. startDocument must run first, because it creates the inherited text buffer valorActual
 * and empties the output list.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import android.util.Log;

import com.dornevan.components.taskmanagement.db.contract.TaskDocTypeConfiguration;
import com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized;
import com.dornevan.components.taskmanagement.dos.OperationType;
import com.dornevan.components.taskmanagement.dos.Priority;
import com.dornevan.components.taskmanagement.dos.ResourceStatus;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.dos.TaskStatus;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Esta clase es un  adaptador de la respuesta generada por el WEB SERVICE para devolver la
 * coleccion de objetos DTO
 */
public class TaskWebAdapter extends QuatenusDefaultHandler
{

	/**
	 * Zona de definicion de Constantes 
	 */
	
	//Tags del Objeto Task (TAREAS)
	public static class TaskDataXMLTags
	{
		/**
		 * Element that wraps one task: its opening creates a new Task and raises isInTask, and its
		 * closing appends that Task to the output list.
		 */
		public static final String XML_TAG							= "TasksNormalizedDataResponse";
		public static final String XML_UPDATE_TASK_TAG				= "UpdateTask";
	    /**
	     * The names below are matched against the local name of closing tags in processTask.
	     * TaskId, UserId and TotalPercentageDone also appear in the resource group and are told
	     * apart only by which flag is raised.
	     */
	    public static final String TASK_ID                          = "TaskId";
		public static final String USER_ID                          = "UserId";
		public static final String TASK_TYPE                        = "TaskType";
		public static final String TASK_TYPE_ID                     = "TaskTypeId";
		public static final String START_DATE                       = "StartDateEpoch";
		public static final String DUE_DATE                         = "DueDateEpoch";
		public static final String ACTION_DATE                      = "ActionDate";
		public static final String ESTIMATED_TIME                   = "EstimatedTime";
		public static final String WORKING_TIME                     = "WorkingTime";
		public static final String PRIORITY                         = "Priority";
		public static final String TASK_STATUS                      = "TaskStatus";
		public static final String STATUS_CHANGE_DATE               = "TaskStatusChangedDateEpoch";
		public static final String NOTES                            = "Notes";
		public static final String DESCRIPTION                      = "Description";
		public static final String TOTAL_PERCENTAGE_DONE            = "TotalPercentageDone";
		public static final String TASK_COLOR                       = "TaskColor";
		public static final String WORKORDER_NUMBER                 = "WorkOrderNumber";
		public static final String OPERATOR                         = "Operator";
		public static final String OWNER_USER_ID                    = "OwnerUserId";
		public static final String RESOURCE_IMAGE_SMALL             = "ResourceImageSmall";
		public static final String TASK_NUMBER                      = "TaskNumber";
		public static final String ALL_DAY_TASK                     = "AllDayTask"; 
		public static final String IS_ENABLED                       = "IsEnabled"; 
		public static final String HAS_COMMENTS                     = "HasComments"; 
		public static final String COMPANY_ID                       = "CompanyId"; 
		public static final String ARCHIVED 						= "IsArchived";
		public static final String ARCHIVED_FOR_USER				= "TaskArchivedForUser";
		public static final String TASK_RESOURCES                   = "TaskResources";
		public static final String CONTAINER_ID					 	= "ContainerId"; 
		
	}
	
	/**
	 * Tags read inside one resource element. Because several repeat task tag names, endMyElement
	 * checks isInResource before isInTask so these values reach the resource instead of the task.
	 */
	public static class TaskResourcesXMLTags
	{
		public static final String TASK_RESOURCE_ID                     = "TaskResourceId";
		public static final String DEVICE_ID                            = "DeviceId";
		public static final String TASK_ID                              = "TaskId";
		public static final String TASK_USER_STATUS                     = "TaskUserStatus";
		public static final String TASK_USER_STATUS_CHANGED_DATE_EPOCH  = "TaskUserStatusChangedDateEpoch";
		public static final String TASK_PERCENTAGE                      = "TaskPercentage";
		public static final String TOTAL_PERCENTAGE_DONE                = "TotalPercentageDone";
		public static final String USER_ID                              = "UserId";
		public static final String USER_NAME                            = "UserName";
		public static final String DEVICE_CODE                          = "DeviceCode";
		/**
		 * Opening creates a TaskResource and creates the task's resource list if it is missing;
		 * closing adds the resource to that list.
		 */
		public static final String XML_TAG                              = "TaskResourceNormalized";
		
		
	}
	
	//Base Object
	private static class BaseTaskOperationXMLTags{
		public static final String  OPERATION_TYPE = "OperationType";
		public static final String  GEO_ORDER = "GeoOrder";
	}
	
	//Constantes de GeoAreas y GeoEntities
	private static class TaskGeoObjectXMLTags extends BaseTaskOperationXMLTags{
		/**
		 * Wraps one geo object inside a GeoAreaIds or GeoEntityIds container; startElement creates
		 * an area or an entity depending on which of the two container flags is raised.
		 */
		public static final String  TASK_GEO_OBJECT = "TaskGeoObject";
		/**
		 * Container elements rather than values: opening GeoAreaIds or GeoEntityIds raises the
		 * matching flag and closing it lowers that flag.
		 */
		public static final String  GEO_AREA_ID = "GeoAreaIds";
		public static final String  GEO_ENTITY_ID = "GeoEntityIds";
		/**
		 * TaskGeoObjectId fills setGeoObjectID, while QuatenusId fills setTaskGeoObjectId;
		 * waypoints also read QuatenusId through this class.
		 */
		public static final String  TASK_GEO_OBJECT_ID = "TaskGeoObjectId";
		public static final String  QUATENUS_ID = "QuatenusId";
	}
	
	//Constantes de WayPoints
	private static class TaskWaypointXMLTags extends BaseTaskOperationXMLTags{
		/**
		 * Opening creates a TaskWayPointCoordinates and raises isInCoordinate; closing adds it to
		 * the task and lowers the flag.
		 */
		public static final String  XML_TAG = "TaskWaypoint";
		/**
		 * Coordinates and address parts are all stored as the element text string, with no numeric
		 * parsing here.
		 */
		public static final String  LONGITUDE = "Longitude";
		public static final String  LATITUDE = "Latitude";
		public static final String  DESCRIPTION = "Description";
		public static final String  CITY_ADDRESS = "CityAddress";
		public static final String  COUNTRY_ADDRESS = "CountryAddress";
		public static final String  STREET_ADDRESS = "StreetAddress";
		public static final String  POSTAL_CODE_ADDRESS = "PostalCodeAddress";
	}
	
	private static class TaskDocTypeConfigurationsXMLTags {
		/**
		 * Collection tag: opening starts a new list and closing hands it to the current task,
		 * while item tags open and close one configuration each.
		 */
		public static final String XML_TAG_COLLECTION      		= "TaskDocTypesConfigurations";
		public static final String XML_TAG_ITEM      			= "TaskDocTypeConfigurationNormalized";
		public static final String TASK_DOC_TYPE_CONFIGURATION_ID = "TaskDocTypeConfigurationId";
		public static final String USER_ID                      = "UserId";
		public static final String DOC_TYPE_SHORT_NAME           = "DocTypeShortName";
		public static final String DOC_TYPE_CODE                 = "DocTypeCode";
		public static final String DOC_TYPE_NAME                 = "DocTypeName";
		public static final String TASK_STATUS                   = "TaskStatus";
		public static final String IS_ENABLED                     = "IsEnabled";
		public static final String CONFIGURATION_TYPE            = "ConfigurationType";
		public static final String TASK_USER_STATUS              = "TaskUserStatus";
		public static final String IS_REQUIRED                   = "IsRequired";
		public static final String DEVICE_ID                  = "DeviceId";
		public static final String DOC_TYPE_ID        = "DocTypeId";
				
	}
	
	private static class TaskDocumentsXMLTags {
		/**
		 * Same collection and item layout as the doc type configurations, building the task's list
		 * of TaskDocumentNormalized.
		 */
		public static final String XML_TAG_COLLECTION      		= "TaskDocuments";
		public static final String XML_TAG_ITEM      		    = "TaskDocumentNormalized";
		public static final String TASK_DOC_ID                   = "TaskDocId";
		public static final String USER_ID                      = "UserId";
		public static final String USER_LOGIN                    = "UserLogin";
		public static final String TASK_USER_STATUS              = "TaskUserStatus";
		public static final String DOC_TYPE_SHORT_NAME           = "DocTypeShortName";
		public static final String DOC_TYPE_CODE                  = "DocTypeCode";
		public static final String DOC_TYPE_NAME                 = "DocTypeName";
		public static final String DOC_TYPE_ID        			= "DocTypeId";
		public static final String TASK_STATUS                   = "TaskStatus";
		public static final String DEVICE_ID                  = "DeviceId";
		public static final String CONFIGURATION_TYPE            = "ConfigurationType";
		public static final String DOC_ID                        = "DocId";
		public static final String USER_NAME                     = "UserName";
		public static final String DOC_REF_NUMBER                = "DocRefNumber";
		public static final String DOC_CREATION_USER_NAME        = "DocCreationUserName";
		public static final String DOC_CREATION_USER_LOGIN        = "DocCreationUserLogin";
		public static final String DOC_CREATION_DATE_AS_EPOCH_UTC = "DocCreationDateAsEpochUtc";
		public static final String DOC_DEVICE_IMEI               = "DocDeviceImei";
		public static final String DEVICE_CODE                 = "DeviceCode";
		public static final String DOC_NUMBER_OF_ATTACHMENTS      = "DocNumberOfAttachments";
		public static final String DOC_ANSWER_ID                  = "DocAnswerId";
		public static final String DOC_LOCATION_LATITUDE          = "DocLocationLatitude";
	    public static final String DOC_LOCATION_LONGITUDE          = "DocLocationLongitude";
		public static final String INTERNAL_DATA                  = "InternalData";
				
	}
	
	public static class TaskWorkOrdersXMLTags {
		/**
		 * While this element is open, endMyElement ignores every closing tag except this one, so
		 * nothing inside it reaches any object.
		 */
		public static final String XML_TAG      					  = "TaskWorkOrders";
		
	}
	
	/**
	 * Objetos Auxiliares base  para el recorrido del arbol XML y alimentacion del DTO (lista)
	 */
	private Integer					totalRows;
	/**
	 * Task being filled; every nested resource, geo object, waypoint and document list is attached
	 * to whichever task is current when it closes.
	 */
	protected Task					task        				= null;
	protected TaskResource          resource                    = null;
	/**
	 * Output list, the same object passed to the constructor; startDocument clears it and each
	 * closed task element appends to it.
	 */
	protected ArrayList<Task>		tasks       				= null;
	/**
	 * Flags for the open context. endMyElement tests them in a fixed order, work orders first and
	 * task last, so the innermost context handles a closing tag.
	 */
	private   boolean 				isInTask 					= false;
	private   boolean 				isInResource 				= false;
	private   boolean 				isInGeoArea 				= false;
	private   boolean               isInGeoEntity 				= false;
	private   boolean               isInCoordinate 				= false;
	private   boolean               isInTaskWorkOrders 			= false;
	private   boolean               isInDocTypeConfiguration 	= false;
	private   boolean               isInTaskDocument 			= false;
	/**
	 * Objects under construction for the current geo area, geo entity or waypoint; each is
	 * replaced when the opening tag of its element is seen.
	 */
	private TaskGeoArea 			geoArea 					= null;
	private TaskGeoEntity 			geoEntity 					= null;
	private TaskWayPointCoordinates	coords 						= null;
	/**
	 * Configuration list for the collection being read and its current item. The item is set back
	 * to null once added, so field tags outside an item are ignored.
	 */
	private List<TaskDocTypeConfiguration> docTypeConfigurationList = null;
	private TaskDocTypeConfiguration  docTypeConfiguration = null;
	/**
	 * Document list and current document, kept under the same rules as the configuration list and
	 * item above.
	 */
	private List<TaskDocumentNormalized> taskDocumentsList = null;
    private TaskDocumentNormalized taskDocument = null;
	
	/**
	 * Constructor de TaskWebAdapter 
	 * @param source Coleccion de Tareas que sera alimenta en base de datos
	 */
	public  TaskWebAdapter(ArrayList<Task> source, Integer totalRows, QuatenusEncryptedResult webServiceResult)
	{
		super(webServiceResult);
		// The caller's list itself is kept, so parsed tasks are visible to the caller after
		// parsing. totalRows starts as given and may be overwritten by a TotalRows tag.
		tasks = source;
		setTotalRows(totalRows);
	}
	
	/**
	 * Metodo para procesar el fin de lectura de un tag en particular
	 */
	@Override
	public void endMyElement(String strURI, String strLocalName,	String strName) throws SAXException
	{
		// Any exception thrown while handling a closing tag is logged and swallowed so that
		// parsing goes on; the buffer is still cleared after the catch.
		try
		{
			// Branches run from nested contexts to the task itself. For example, a closing UserId
			// inside TaskResourceNormalized has both isInResource and isInTask raised;
			// isInResource is tested first, so the value goes to resource.setUserId and not
			// task.setUserID.
			if (this.isInTaskWorkOrders)
			{
				// Only the closing of the work-orders element is acted on; every other closing tag
				// inside it is dropped.
				if (strLocalName.equals(TaskWorkOrdersXMLTags.XML_TAG))
				{
					isInTaskWorkOrders = false;
				}
			}
			else if (this.isInResource )
			{
				processResource(strURI, strLocalName, strName);
			}
			else if (this.isInGeoArea)
			{
				processGeoArea(strURI, strLocalName, strName);
			}
			else if (this.isInGeoEntity)
			{
				processGeoEntity(strURI, strLocalName, strName);
			}
			else if (this.isInCoordinate)
			{
				processCoordinate(strURI, strLocalName, strName);
			}
			else if (this.isInDocTypeConfiguration)
			{
				processDocTypeConfiguration(strURI, strLocalName, strName);
			}
			else if (this.isInTaskDocument)
			{
				processTaskDocuments(strURI, strLocalName, strName);
			}
			else if (this.isInTask)
			{
				processTask(strURI, strLocalName, strName);
			}
			else if (strLocalName.equals("TotalRows"))
			{
				this.setTotalRows(getCurrentValueAsInt());
			}
		}
		catch (Exception ex)
		{
			Log.d("Quatenus Error", ex.toString());
		}
		// Clearing after the value has been read keeps this element's text from being prefixed to
		// the next element's value.
		valorActual.delete(0, this.valorActual.length());
	}

	/**
	 * Copies the buffered text of a closing task field tag into the current task through the
	 * matching setter, converting it with the reader that fits the field; tags it does not know
	 * leave the task unchanged.
	 */
	private void processTask(String strURI, String strLocalName, String strName) {
		
		// Closing the task element adds the finished task to the output list and lowers isInTask,
		// so later tags outside any task reach the TotalRows check in endMyElement.
		if (strLocalName.equals(TaskDataXMLTags.XML_TAG))
        {
  		  //Tiene que ser cualesquier otro Tag porque los cierres siempre
  		  //se chequean primero
  		  tasks.add(task);
  		  isInTask = false;
        }
        else if (strLocalName.equals(TaskDataXMLTags.OPERATOR))
        {
		   // Operator is read as a single character and converted by
		   // SynchronizationAction.fromActionCode; the ActionDate below becomes the last sync
		   // date.
		   task.setSynchronizationAction(SynchronizationAction.fromActionCode(getCurrentValueAsChar()));
	    }
		else if (strLocalName.equals(TaskDataXMLTags.ACTION_DATE))
        {
		   task.setLastSyncDate(getCurrentValueAsLong());
	    }
		else if (strLocalName.equals(TaskDataXMLTags.DESCRIPTION))
  		{
		   task.setDescription(getCurrentValueAsString());
	    }
		else if (strLocalName.equals(TaskDataXMLTags.TASK_ID))
  		{
		   task.setTaskID(getCurrentValueAsInt());
		}
		else if (strLocalName.equals(TaskDataXMLTags.NOTES))
        {
		   task.setNotes(getCurrentValueAsString());
	    }
		else if (strLocalName.equals(TaskDataXMLTags.TASK_COLOR))
  		{
		   task.setTaskColor(getCurrentValueAsString());
	    }
		else if (strLocalName.equals(TaskDataXMLTags.PRIORITY))
        {
		   // Priority is looked up from an int code, while TaskStatus below is looked up from a
		   // single character.
		   task.setPriority(Priority.from(getCurrentValueAsInt()));
		}
		else if (strLocalName.equals(TaskDataXMLTags.TASK_STATUS))
        {
		   task.setTaskStatus(TaskStatus.from(getCurrentValueAsChar()));
		}
		else if (strLocalName.equals(TaskDataXMLTags.TASK_TYPE))
        {
		   task.setTaskTypeDescription(getCurrentValueAsString());
		}
		else if (strLocalName.equals(TaskDataXMLTags.TASK_TYPE_ID))
        {
		   task.setTaskTypeID(getCurrentValueAsInt());
		}	
		else if (strLocalName.equals(TaskDataXMLTags.START_DATE))
  		{
		   // Epoch dates are read through getCurrentValueAsNumber and stored as that number's long
		   // value; the status-change date and working time below follow the same path.
		   task.setStartDateAsEpoch(getCurrentValueAsNumber().longValue());
	    }
		else if (strLocalName.equals(TaskDataXMLTags.DUE_DATE))
  		{
		   task.setDueDateAsEpoch(getCurrentValueAsNumber().longValue());
	    }
		else if (strLocalName.equals(TaskDataXMLTags.ESTIMATED_TIME))
        {
		   task.setEstimatedTime(getCurrentValueAsInt());
	    }
		else if (strLocalName.equals(TaskDataXMLTags.TOTAL_PERCENTAGE_DONE))
  		{
		   // The int is cast to short, which keeps values up to 32767: 100 stays 100, while 70000
		   // would wrap to 4464.
		   task.setTotalPercentageDone((short) getCurrentValueAsInt());
	    }
		else if (strLocalName.equals(TaskDataXMLTags.USER_ID))
        {
		   task.setUserID(getCurrentValueAsInt());
		}
		else if (strLocalName.equals(TaskDataXMLTags.WORKORDER_NUMBER))
        {
		   task.setWorkOrderNumber(getCurrentValueAsString());
		}
		else if (strLocalName.equals(TaskDataXMLTags.OWNER_USER_ID))
        {
		   task.setOwnerUserID(getCurrentValueAsInt());
		}
		else if (strLocalName.equals(TaskDataXMLTags.RESOURCE_IMAGE_SMALL))
        {
		   task.setResourceImageSmall(getCurrentValueAsString());
		}
		else if (strLocalName.equals(TaskDataXMLTags.TASK_NUMBER))
        {
			task.setTaskNumber(getCurrentValueAsInt());
		}
		else if (strLocalName.equals(TaskDataXMLTags.ALL_DAY_TASK))
        {
			task.setAllDayTask(getCurrentValueAsBoolean());
		}		
		else if (strLocalName.equals(TaskDataXMLTags.IS_ENABLED))
        {
			task.setEnabled(getCurrentValueAsBoolean());
		}
		else if (strLocalName.equals(TaskDataXMLTags.COMPANY_ID))
        {
		   task.setCompanyId(getCurrentValueAsInt());
		} 
		else if (strLocalName.equals(TaskDataXMLTags.HAS_COMMENTS))
		{
		   task.setHasComments(getCurrentValueAsBoolean());
		}	
		else if (strLocalName.equals(TaskDataXMLTags.STATUS_CHANGE_DATE))
		{
		   task.setStatusChangeDate(getCurrentValueAsNumber().longValue());
		}	
		else if (strLocalName.equals(TaskDataXMLTags.WORKING_TIME))
		{
		   task.setWorkingTime(getCurrentValueAsNumber().longValue());
		}
		else if (strLocalName.equals(TaskDataXMLTags.CONTAINER_ID))
		{
		   task.setContainerId(getCurrentValueAsInt());
		}  
		else if (strLocalName.equals(TaskDataXMLTags.ARCHIVED))
		{
		   task.setArchived(getCurrentValueAsBoolean());
		}
		else if (strLocalName.equals(TaskDataXMLTags.ARCHIVED_FOR_USER))
		{
		   // Unlike IsArchived, this flag uses the OrNull reader, and its result goes to the
		   // setter unchanged.
		   task.setArchivedForUser(getCurrentValueAsBooleanOrNull());
		}		
		else if (strLocalName.equals("TotalRows"))
        {
		   this.setTotalRows(getCurrentValueAsInt());
		}	
	}
	
	/**
	 * Fills the current TaskResource from closing field tags; closing TaskResourceNormalized
	 * appends it to the task's list that startElement created.
	 */
	private void processResource(String strURI, String strLocalName,	String strName){
		if (strLocalName.equals(TaskResourcesXMLTags.XML_TAG))
        {
  		  //Tiene que ser cualesquier otro Tag porque los cierres siempre
  		  //se chequean primero
  		  task.getTaskResources().add(resource);
  		  isInResource = false;
        }
		else if (strLocalName.equals(TaskResourcesXMLTags.DEVICE_CODE))
        {
		   resource.setDeviceCode(getCurrentValueAsString());
	    }
		else if (strLocalName.equals(TaskResourcesXMLTags.DEVICE_ID))
        {
		   resource.setDeviceId(getCurrentValueAsInt());
	    }
		else if (strLocalName.equals(TaskResourcesXMLTags.TASK_ID))
        {
		   resource.setTaskId(getCurrentValueAsInt());
	    }
		else if (strLocalName.equals(TaskResourcesXMLTags.TASK_PERCENTAGE))
        {
		   // Both percentages are read as short, while status is looked up from a single character
		   // through ResourceStatus.from.
		   resource.setTaskPercentage(getCurrentValueAsShort());
	    }
		else if (strLocalName.equals(TaskResourcesXMLTags.TASK_RESOURCE_ID))
        {
		   resource.setTaskResourceId(getCurrentValueAsInt());
	    }
		else if (strLocalName.equals(TaskResourcesXMLTags.TASK_USER_STATUS))
        {
		   resource.setTaskUserStatus(ResourceStatus.from(getCurrentValueAsChar()));
	    }
		else if (strLocalName.equals(TaskResourcesXMLTags.TASK_USER_STATUS_CHANGED_DATE_EPOCH))
        {
		   resource.setTaskUserStatusChangedEpoch(getCurrentValueAsLong());
	    }
		else if (strLocalName.equals(TaskResourcesXMLTags.TOTAL_PERCENTAGE_DONE))
        {
		   resource.setTotalPercentageDone(getCurrentValueAsShort());
	    }
		else if (strLocalName.equals(TaskResourcesXMLTags.USER_ID))
        {
		   resource.setUserId(getCurrentValueAsInt());
	    }
		else if (strLocalName.equals(TaskResourcesXMLTags.USER_NAME))
        {
		   resource.setUserName(getCurrentValueAsString());
	    }
	}
	
	/**
	 * Handles closings while isInGeoArea is raised. Field tags fill the current geoArea, closing
	 * TaskGeoObject adds it to the task's geo areas, and only closing GeoAreaIds lowers the flag,
	 * so several geo objects can follow one another in one container.
	 */
	private void processGeoArea(String strURI, String strLocalName,	String strName){
		if (strLocalName.equals(TaskGeoObjectXMLTags.TASK_GEO_OBJECT))
        {
		   //Tiene que ser cualesquier otro Tag porque los cierres siempre
		   //se chequean primero
			if (geoArea != null){
				task.getGeoAreas().add(geoArea);
			}
        }
		else if (strLocalName.equals(TaskGeoObjectXMLTags.GEO_AREA_ID))
        {
		   isInGeoArea = false;
        }
		else if (strLocalName.equals(TaskGeoObjectXMLTags.TASK_GEO_OBJECT_ID))
        {
		   geoArea.setGeoObjectID(getCurrentValueAsInt());
	    }
		else if (strLocalName.equals(TaskGeoObjectXMLTags.OPERATION_TYPE))
		{
			geoArea.setOperationType(OperationType.fromCode(getCurrentValueAsChar()));
		}
		else if (strLocalName.equals(TaskGeoObjectXMLTags.GEO_ORDER))
    	{
    	   geoArea.setGeoOrder( getCurrentValueAsInt());
	    }
    	else if (strLocalName.equals(TaskGeoObjectXMLTags.QUATENUS_ID))
    	{
    	   // QuatenusId goes to setTaskGeoObjectId, while TaskGeoObjectId above goes to
    	   // setGeoObjectID.
    	   geoArea.setTaskGeoObjectId(getCurrentValueAsInt());
    	}
	}
	
	/**
	 * Does the same as processGeoArea for the GeoEntityIds container, adding each closed
	 * TaskGeoObject to the task's geo entities and lowering isInGeoEntity only when the container
	 * closes.
	 */
	private void processGeoEntity(String strURI, String strLocalName,	String strName){
		if (strLocalName.equals(TaskGeoObjectXMLTags.TASK_GEO_OBJECT))
        {
		   //Tiene que ser cualesquier otro Tag porque los cierres siempre
		   //se chequean primero
			if (geoEntity != null){
				task.getGeoEntitites().add(geoEntity);
			}
        }
		else if (strLocalName.equals(TaskGeoObjectXMLTags.GEO_ENTITY_ID))
        {
		   isInGeoEntity = false;
        }
		else if (strLocalName.equals(TaskGeoObjectXMLTags.TASK_GEO_OBJECT_ID))
        {
		   geoEntity.setGeoObjectID(getCurrentValueAsInt());
		}
		else if (strLocalName.equals(TaskGeoObjectXMLTags.OPERATION_TYPE))
		{
			geoEntity.setOperationType(OperationType.fromCode(getCurrentValueAsChar()));
		}
		else if (strLocalName.equals(TaskGeoObjectXMLTags.GEO_ORDER))
    	{
			geoEntity.setGeoOrder( getCurrentValueAsInt());
	    }
    	else if (strLocalName.equals(TaskGeoObjectXMLTags.QUATENUS_ID))
    	{
    		geoEntity.setTaskGeoObjectId(getCurrentValueAsInt());
    	}
	}
	
	/**
	 * Fills the current waypoint. Here the waypoint element is both the object and its context, so
	 * its closing adds the object and also lowers isInCoordinate.
	 */
	private void processCoordinate(String strURI, String strLocalName,	String strName){
		if (strLocalName.equals(TaskWaypointXMLTags.XML_TAG))
        {
		   //Tiene que ser cualesquier otro Tag porque los cierres siempre
		   //se chequean primero
			if (coords != null){
	    	    task.getWaypointCoordinates().add(coords);
			}
    	    isInCoordinate = false;
        }
		else if (strLocalName.equals(TaskWaypointXMLTags.CITY_ADDRESS))
        {
		   coords.setCityAddress(getCurrentValueAsString());
	    }
		else if (strLocalName.equals(TaskWaypointXMLTags.DESCRIPTION))
        {
		   coords.setDescription(getCurrentValueAsString());
	    }
		else if (strLocalName.equals(TaskWaypointXMLTags.LATITUDE))
        {
		   coords.setLatitude(getCurrentValueAsString());
	    }
		else if (strLocalName.equals(TaskWaypointXMLTags.LONGITUDE))
        {
		   coords.setLongitude(getCurrentValueAsString());
	    }
		else if (strLocalName.equals(TaskWaypointXMLTags.POSTAL_CODE_ADDRESS))
        {
		   coords.setPostalCode(getCurrentValueAsString());
	    }
		else if (strLocalName.equals(TaskWaypointXMLTags.STREET_ADDRESS))
        {
		   coords.setStreetAddress(getCurrentValueAsString());
	    }
		else if (strLocalName.equals(TaskWaypointXMLTags.GEO_ORDER))
    	{
 		   coords.setGeoOrder( getCurrentValueAsInt());
     	}
		else if (strLocalName.equals(TaskWaypointXMLTags.OPERATION_TYPE))
 		{
 			coords.setOperationType(OperationType.fromCode(getCurrentValueAsChar()));
 		}
		else if (strLocalName.equals(TaskWaypointXMLTags.COUNTRY_ADDRESS))
    	{
 		   coords.setCountryAddress(getCurrentValueAsString());
	    }
     	else if (strLocalName.equals(TaskGeoObjectXMLTags.QUATENUS_ID))
     	{
     		coords.setTaskGeoObjectId(getCurrentValueAsInt());
     	}
	}
	
	/**
	 * Works on three levels: closing the collection hands the list to the task and lowers the
	 * flag, closing an item appends the current configuration and nulls it, and each field tag
	 * fills the current configuration and returns once matched.
	 */
	private void processDocTypeConfiguration(String strURI, String strLocalName,	String strName){
		if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.XML_TAG_COLLECTION))
        {
		    if (this.docTypeConfigurationList !=null){
		    	// The task receives the list built since the collection opened; a collection with
		    	// no items gives an empty list.
		    	task.setTaskDocTypeConfigurationList(this.docTypeConfigurationList);
		    }
		    this.isInDocTypeConfiguration = false;
        }
		else if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.XML_TAG_ITEM))
        {
		    if (this.docTypeConfigurationList !=null){
		    	if (this.docTypeConfiguration!=null){
		    	   this.docTypeConfigurationList.add(this.docTypeConfiguration);
		    	   // Nulling the item makes the branch below skip field tags that close after this
		    	   // item and before the next one opens.
		    	   this.docTypeConfiguration = null;
		    	}
		    }
		}
		else if (this.docTypeConfiguration!=null)
        {
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.TASK_DOC_TYPE_CONFIGURATION_ID))
		  {
			  this.docTypeConfiguration.setTaskDocTypeConfigurationId(getCurrentValueAsInt());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.USER_ID))
		  {
			  // Nullable fields use the OrNull readers, while TaskDocTypeConfigurationId and
			  // DocTypeId use the plain int reader.
			  this.docTypeConfiguration.setUserId(getCurrentValueAsIntOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.DOC_TYPE_SHORT_NAME))
		  {
			  this.docTypeConfiguration.setDocTypeShortName(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.DOC_TYPE_CODE))
		  {
			  this.docTypeConfiguration.setDocTypeCode(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.DOC_TYPE_NAME))
		  {
			  this.docTypeConfiguration.setDocTypeName(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.TASK_STATUS))
		  {
			  this.docTypeConfiguration.setTaskStatus(getCurrentValueAsCharOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.IS_ENABLED))
		  {
			  this.docTypeConfiguration.setEnabled(getCurrentValueAsBoolean());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.IS_REQUIRED))
		  {
			  this.docTypeConfiguration.setRequired(getCurrentValueAsBoolean());
		    return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.CONFIGURATION_TYPE))
		  {
			  this.docTypeConfiguration.setConfigurationType(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.TASK_USER_STATUS))
		  {
			  this.docTypeConfiguration.setTaskUserStatus(getCurrentValueAsCharOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.DEVICE_ID))
		  {
			  this.docTypeConfiguration.setDeviceId(getCurrentValueAsIntOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.DOC_TYPE_ID))
		  {
			  this.docTypeConfiguration.setDocTypeId(getCurrentValueAsInt());
		  	  return;
		  }
		}
	}
	
	/**
	 * Follows the same collection, item and field levels as processDocTypeConfiguration, building
	 * TaskDocumentNormalized objects and giving the list to the task when the collection closes.
	 */
	private void processTaskDocuments(String strURI, String strLocalName,	String strName){
		if (strLocalName.equals(TaskDocumentsXMLTags.XML_TAG_COLLECTION))
        {
		    if (this.taskDocumentsList !=null){
		    	task.setTaskDocumentNormalizedList(taskDocumentsList);
		    }
		    this.isInTaskDocument = false;
        }
		else if (strLocalName.equals(TaskDocumentsXMLTags.XML_TAG_ITEM))
        {
		    if (this.taskDocumentsList !=null){
		    	if (this.taskDocument!=null){
		    		this.taskDocumentsList.add(this.taskDocument);
		    		this.taskDocument = null;
		    	}
		    }
		}
		else if (this.taskDocument != null)
        {
		  if (strLocalName.equals(TaskDocumentsXMLTags.TASK_DOC_ID))
		  {
			  // TaskDocId is read as a plain long, while the other numeric document fields use
			  // OrNull readers.
			  this.taskDocument.setTaskDocId(this.getCurrentValueAsLong());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.USER_ID))
		  {
			  this.taskDocument.setUserId(getCurrentValueAsIntOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.USER_LOGIN))
		  {
			  this.taskDocument.setUserLogin(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_TYPE_SHORT_NAME))
		  {
			  this.taskDocument.setDocTypeShortName(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_TYPE_CODE))
		  {
			  this.taskDocument.setDocTypeCode(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_TYPE_NAME))
		  {
			  this.taskDocument.setDocTypeName(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_TYPE_ID))
		  {
			  this.taskDocument.setDocTypeId(getCurrentValueAsIntOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.TASK_USER_STATUS))
		  {
			  this.taskDocument.setTaskUserStatus(getCurrentValueAsCharOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.TASK_STATUS))
		  {
			  this.taskDocument.setTaskStatus(getCurrentValueAsCharOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DEVICE_ID))
		  {
			  this.taskDocument.setDeviceId(getCurrentValueAsIntOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.CONFIGURATION_TYPE))
		  {
			  this.taskDocument.setConfigurationType(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_ID))
		  {
			  this.taskDocument.setDocId(getCurrentValueAsLongOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.USER_NAME))
		  {
			  this.taskDocument.setUserName(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_REF_NUMBER))
		  {
			  this.taskDocument.setDocRefNumber(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_CREATION_USER_NAME))
		  {
			  this.taskDocument.setDocCreationUserName(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_CREATION_USER_LOGIN))
		  {
			  this.taskDocument.setDocCreationUserLogin(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_CREATION_DATE_AS_EPOCH_UTC))
		  {
			  // The value is scaled by 1000, so 12 becomes 12000, and a null reading stays null.
			  // The reader is called twice, once for the null test and once for the value.
			  this.taskDocument.setDocCreationDateAsEpochUtc(getCurrentValueAsLongOrNull()!=null?getCurrentValueAsLongOrNull()*1000:null);
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_DEVICE_IMEI))
		  {
			  this.taskDocument.setDocDeviceImei(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DEVICE_CODE))
		  {
			  this.taskDocument.setDeviceCode(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_NUMBER_OF_ATTACHMENTS))
		  {
			  this.taskDocument.setDocNumberOfAttachments(getCurrentValueAsIntOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_ANSWER_ID))
		  {
			  this.taskDocument.setDocAnswerId(getCurrentValueAsString());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_LOCATION_LATITUDE))
		  {
			  // Location coordinates are read as Double or null, unlike waypoint coordinates,
			  // which stay strings.
			  this.taskDocument.setDocLocationLatitude(getCurrentValueAsDoubleOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.DOC_LOCATION_LONGITUDE))
		  {
			  this.taskDocument.setDocLocationLongitude(getCurrentValueAsDoubleOrNull());
		  	  return;
		  }
		  if (strLocalName.equals(TaskDocumentsXMLTags.INTERNAL_DATA))
		  {
			  this.taskDocument.setInternalData(getCurrentValueAsString());
		  	  return;
		  }
		}
	} 
	
	/**
	 * Metodo para procesar el inicio de lectura de un Tag en particular
	 */
	@Override
	public void startElement(String strURI, String strLocalName,
			String strName, Attributes attributes) throws SAXException
	{
		// Empty the buffer so the opening element's text starts clean, without leftovers such as
		// whitespace between sibling tags.
		valorActual.delete(0, this.valorActual.length());
		
		// This test stands apart from the chain below, but the task tag matches no other branch,
		// so at most one branch runs per opening tag.
		if (strLocalName.equals(TaskDataXMLTags.XML_TAG))
        {
      	  task = new Task();
      	  isInTask= true;
		}
		// Nested objects are attached to the current task. Each list on the task is created only
		// when it is missing, so entries from earlier sibling elements are kept.
		if (strLocalName.equals(TaskResourcesXMLTags.XML_TAG))
        {
      	  resource = new TaskResource();
      	  if (task.getTaskResources() == null){
      	     task.setTaskResources(new ArrayList<TaskResource>());
      	  }
      	  isInResource= true;
		}
		else if (strLocalName.equals(TaskGeoObjectXMLTags.GEO_AREA_ID))
    	{
    	  if (task.getGeoAreas() == null)
    	  {
    		  task.setGeoAreas(new ArrayList<TaskGeoArea>());
    	  }
    	  
    	  isInGeoArea= true;
		}
		else if (this.isInGeoArea && strLocalName.equals(TaskGeoObjectXMLTags.TASK_GEO_OBJECT))
    	{
    	  geoArea = new TaskGeoArea();
		}
		else if (strLocalName.equals(TaskGeoObjectXMLTags.GEO_ENTITY_ID))
    	{
    	  if (task.getGeoEntitites() == null)
    	  {
    		  task.setGeoEntitites(new ArrayList<TaskGeoEntity>());
    	  }
    	  
    	  isInGeoEntity= true;
		}
		else if (this.isInGeoEntity && strLocalName.equals(TaskGeoObjectXMLTags.TASK_GEO_OBJECT))
    	{
    	   geoEntity = new TaskGeoEntity();
		}
		else if (strLocalName.equals(TaskWaypointXMLTags.XML_TAG))
    	{
    	  coords = new TaskWayPointCoordinates();
		  if (task.getWaypointCoordinates() == null)
		  {
			  task.setWaypointCoordinates(new ArrayList<TaskWayPointCoordinates>());
		  }
		  isInCoordinate= true;
		}		  	
		else if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.XML_TAG_COLLECTION))
    	{
		    // A new list for each collection; a list handed to a task earlier stays with that
		    // task.
		    this.docTypeConfigurationList = new ArrayList<TaskDocTypeConfiguration>();
		    isInDocTypeConfiguration = true;
		}			
		else if (strLocalName.equals(TaskDocTypeConfigurationsXMLTags.XML_TAG_ITEM))
    	{
		    // Items are created even outside an open collection, but processDocTypeConfiguration
		    // only runs while isInDocTypeConfiguration is raised.
		    this.docTypeConfiguration = new TaskDocTypeConfiguration();
		}		
		else if (strLocalName.equals(TaskDocumentsXMLTags.XML_TAG_COLLECTION))
    	{
		    this.taskDocumentsList = new ArrayList<TaskDocumentNormalized>();
		    isInTaskDocument = true;
		}			
		else if (strLocalName.equals(TaskDocumentsXMLTags.XML_TAG_ITEM))
    	{
		    this.taskDocument = new TaskDocumentNormalized();
		}	
		else if (strLocalName.equals(TaskWorkOrdersXMLTags.XML_TAG))
		{
		    // Only the flag is raised; no object is created for work orders.
		    isInTaskWorkOrders = true;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh buffer and an emptied output list let this adapter parse a new document without
		// results from an earlier one.
		super.startDocument();
		valorActual = new StringBuilder();
		tasks.clear();
	}

	/**
	 * Logs the given tag with the task, resource, geo entity, geo area and waypoint flags, showing
	 * which context endMyElement would pick.
	 */
	private void trace(String tag, String s )
	{
		Log.d("*** TaskWebAdapter ***", String.format("%s localName=%s task=%s resource=%s ge=%s ga=%s wp=%s", tag, s, String.valueOf(isInTask), String.valueOf(isInResource), String.valueOf(isInGeoEntity), String.valueOf(isInGeoArea), String.valueOf(isInCoordinate)));
	}

	/**
	 * Row count from the constructor, or from the last TotalRows tag parsed.
	 */
	public Integer getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(Integer totalRows) {
		this.totalRows = totalRows;
	}
	
}
