/*
 * Builds the XML text of an UpdateTaskNormalized SOAP request from one Task.
 * getSoapEnvelope(boolean) assembles a tree of SoapComplexElement and SoapSimpleElement nodes: an
 * outer request element holds a task element (operator code, TaskData, TaskId), followed by client
 * metadata and a token. Private helpers each turn one list on the task into a container element:
 * geo areas and entities, waypoints, resources, document type configurations and documents.
 * SoapBuilder then serializes the finished tree into a string. TaskSOAPTags supplies the element
 * names, and with masking on, the task id, task number and token are written as placeholder
 * constants.
 */
package com.dornevan.components.taskmanagement.ws.soap;

import android.text.TextUtils;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.QuatenusBaseApplication;
import com.dornevan.components.taskmanagement.db.contract.TaskDocTypeConfiguration;
import com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized;
import com.dornevan.components.taskmanagement.dos.AbstractTaskGeoObject;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.soap.SoapBuilder;
import com.dornevan.soap.SoapComplexElement;
import com.dornevan.soap.SoapSimpleElement;
import com.dornevan.soap.helpers.QuatenusSoapHelper;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.utils.Constants;
import com.dornevan.utils.DeviceUtils;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One builder wraps one Task, but each getSoapEnvelope call starts from a new SoapBuilder and a
 * new element tree. Calling it again therefore reflects the task's values at the moment of that
 * call, and a masked call and an unmasked call can both be made on the same instance.
 */
public class TaskUpdateSOAPBuilder extends QuatenusSoapHelper {

    /**
     * Placeholder strings written instead of real values when masked is true. TASK_ID_MASK
     * replaces the task id in TaskData, in the task element and in every resource's TaskId.
     * TASK_NUMBER_MASK replaces the task number and TOKEN_MASK replaces the token.
     */
    public static final String TASK_ID_MASK = "#TASK_ID_MASK#";
    public static final String TASK_NUMBER_MASK = "#TASK_NUMBER_MASK#";
    public static final String TOKEN_MASK = "#TOKEN_MASK#";

    /**
     * Set once by the constructor and read again on every build, so changes made to the Task
     * between calls show up in the next envelope.
     */
    private Task task;

    public TaskUpdateSOAPBuilder(ApplicationPreferences preferences, Task task) {
        super(preferences);
        this.task = task;
    }

    /**
     * The inherited no-argument entry point always produces the unmasked form, carrying the real
     * task id, task number and token from preferences.
     */
    @Override
    public String getSoapEnvelope() {
        return getSoapEnvelope(false);
    }

    /**
     * Builds the tree from the inside out: TaskData children first, then the task element wrapping
     * TaskData, then the request element. Children keep the order in which addSoapElement is
     * called, so the sequence of the statements below is the element order in the output XML.
     */
    public String getSoapEnvelope(boolean masked) {
        final SoapBuilder soapBuilder = new SoapBuilder();
        // The default zone is read once per build, so every shifted epoch and the timeZoneInfo
        // element use the same zone even if the device zone changes during the call.
        TimeZone tz = TimeZone.getDefault();

        final SoapComplexElement upadateTaskSoapTag = new SoapComplexElement(TaskSOAPTags.XML_UPDATE_TASK_TAG, "");

        // XML_TAG is "Task", so this element is named "task". Locale.US makes the lower-casing
        // independent of the device locale.
        final SoapComplexElement taskTag = new SoapComplexElement(TaskSOAPTags.XML_TAG.toLowerCase(Locale.US), "");
        // Declares the prefixes used below: "a" for the data-contract namespace that qualifies
        // every task child element, and "i" for the XML Schema instance namespace passed as the
        // last argument of the simple elements.
        taskTag.addNamespace("http://schemas.datacontract.org/2004/07/Sinfic.Quatenus.QDats.DataContracts.Tasks", "a");
        taskTag.addNamespace("http://www.w3.org/2001/XMLSchema-instance", "i");

        // A task whose id is 0 gets the fixed operator code "73". Any other id sends the numeric
        // code of its synchronization action, cast from its code to int.
        if(task.getTaskID() == 0){
            taskTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.OPERATOR,"a", "73", ""));

        }else {
            taskTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.OPERATOR,"a", String.valueOf(
                    (int) task.getSynchronizationAction().getActionCode()), ""));
        }


        // TaskData children are appended in alphabetical order of their tag names, from AllDayTask
        // to WorkOrderNumber. A new field should be inserted at its alphabetical place to keep
        // that sequence.
        final SoapComplexElement taskDataTag = new SoapComplexElement(TaskSOAPTags.TASK_DATA, "a");

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.ALL_DAY_TASK,"a", String.valueOf(
                task.isAllDayTask()), "i"));
        // Uses the task's company id. Only if its string form is empty does it fall back to the
        // company id held by the ApplicationPreferences singleton.
        String companyId = String.valueOf(task.getCompanyId());
        if(companyId.isEmpty()){
            companyId = String.valueOf(ApplicationPreferences.getInstance().getCompanyId());
        }
        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.COMPANY_ID,"a",companyId, "i"));

        // ContainerId is left out of the XML entirely when the id is 0 or negative, rather than
        // being sent as 0.
        if(task.getContainerId() > 0){
            taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.CONTAINER_ID,"a", String.valueOf(task.getContainerId()), "i"));
        }

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DESCRIPTION, "a", task.getDescription(), "i"));

        // Epochs are in seconds, while TimeZone.getOffset takes and returns milliseconds. The
        // value is therefore multiplied by 1000 for the lookup, and the offset is divided by 1000
        // before being added. For example, 1700000000 in a zone one hour ahead gets 3600000 / 1000
        // = 3600 added, giving 1700003600. The value -1 is passed through unchanged.
        long dueDateEpoch = task.getDueDateAsEpoch();
        if (dueDateEpoch != -1) {
            dueDateEpoch = dueDateEpoch + (tz.getOffset(dueDateEpoch * 1000)) /1000;
        }
        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DUE_DATE_EPOCH, "a", String.valueOf(dueDateEpoch), "i"));

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.ESTIMATED_TIME, "a", String.valueOf(task.getEstimatedTime()), "i"));

        // The geo area and geo entity lists share one helper and differ only in container tag
        // name. A null or empty list still yields an empty container element.
        taskDataTag.addSoapElement(buildGeoObjectsSOAPElement(TaskSOAPTags.GEO_AREA_IDS, "a", "i", (List) task.getGeoAreas()));

        taskDataTag.addSoapElement(buildGeoObjectsSOAPElement(TaskSOAPTags.GEO_ENTITY_ID, "a", "i", (List) task.getGeoEntitites()));

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.ARCHIVED, "a", String.valueOf(task.isArchived()), "i"));
        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.IS_ENABLED, "a", String.valueOf(task.isEnabled()), "i"));

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.NOTES, "a", task.getNotes(), "i"));

        // Falls back to the user id from the ApplicationPreferences singleton when the task's
        // owner id is 0 or negative, so OwnerUserId is never sent as a non-positive task value.
        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.OWNER_USER_ID, "a", String.valueOf(task.getOwnerUserID() > 0 ? task.getOwnerUserID() :
                ApplicationPreferences.getInstance().getUserId()), "i"));

        // The priority code is sent as a string, and "0" is substituted only when that string form
        // is empty.
        String priority = String.valueOf(task.getPriority().getCode());
        if (priority.isEmpty()) {
            priority = "0";
        }
        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.PRIORITY, "a", priority, "i"));

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.RESOURCE_IMAGE_SMALL, "a", task.getResourceImageSmall(), "i"));

        // Same seconds-plus-offset shift as the due date, with -1 again kept as -1.
        long startDateEpoch = task.getStartDateAsEpoch();
        if (startDateEpoch != -1) {
            startDateEpoch = startDateEpoch + (tz.getOffset(startDateEpoch * 1000)) / 1000;
        }
        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.START_DATE_EPOCH, "a", String.valueOf(startDateEpoch), "i"));

        // TaskArchivedForUser is written only when the task returns a non-null value, so an
        // unknown state is omitted rather than sent as "null".
        if (task.getArchivedForUser() != null) {
            taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.ARCHIVED_FOR_USER, "a", String.valueOf(task.getArchivedForUser()), "i"));
        }

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_COLOR, "a", task.getTaskColor(), "i"));

        // These two containers sit between TaskColor and TaskId to keep the alphabetical order.
        // Each is emitted even when its list is null or empty.
        taskDataTag.addSoapElement(buildDocTypesConfigurationSOAPElement("a", "i", task.getTaskDocTypeConfigurationList()));
        taskDataTag.addSoapElement(buildTaskDocumentsSOAPElement("a", "i", task.getTaskDocumentNormalizedList()));

        String taskId = String.valueOf(task.getTaskID());
        if(taskId.isEmpty()){
            taskId = "0";
        }
        // Masking is applied after the empty-string fallback, so a masked envelope always carries
        // TASK_ID_MASK whatever the task id is.
        if (masked) {
            taskId = TASK_ID_MASK;
        }
        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_ID, "a", taskId, "i"));

        String taskNumber = String.valueOf(task.getTaskNumber());
        if (taskNumber.isEmpty()) {
            taskNumber = "0";
        }
        // The same as for the task id: the task number placeholder overrides both the real value
        // and the "0" fallback.
        if (masked) {
            taskNumber = TASK_NUMBER_MASK;
        }
        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_NUMBER, "a", taskNumber, "i"));

        // Resources receive the task, the mask flag and the zone captured above. This lets each
        // resource fall back to the task's id, respect masking, and shift its own status-change
        // time with the same zone.
        taskDataTag.addSoapElement(buildResourcesSOAPElement(TaskSOAPTags.TASK_RESOURCES,
                "a", "i",task, task.getTaskResources(), masked, tz));

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_STATUS, "a", String.valueOf((int) task.getTaskStatus().getCode()), "i"));

        // The status-change epoch uses the same shift. For example, 1600000000 in a zone two hours
        // behind UTC becomes 1600000000 - 7200 = 1599992800, while -1 stays -1.
        long taskStatusChangedDateEpoch = task.getStatusChangeDate();
        if (taskStatusChangedDateEpoch != -1) {
            taskStatusChangedDateEpoch = taskStatusChangedDateEpoch + (tz.getOffset(taskStatusChangedDateEpoch * 1000)) / 1000;
        }
        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_STATUS_CHANGED_DATE_EPOCH, "a", String.valueOf(taskStatusChangedDateEpoch), "i"));

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_TYPE_ID, "a", String.valueOf(task.getTaskTypeID()), "i"));

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TOTAL_PERCENTAGE_DONE, "a", String.valueOf(task.getTotalPercentageDone()), "i"));

        // Waypoints are the only list here that has no filtering: every entry becomes a
        // TaskWaypoint element.
        taskDataTag.addSoapElement(buildWaypointsSOAPElement(TaskSOAPTags.WAYPOINT_COORDINATES, "a", "i",task.getWaypointCoordinates()));

        taskDataTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.WORKORDER_NUMBER, "a", task.getWorkOrderNumber(), "i"));

        taskTag.addSoapElement(taskDataTag);

        // TaskId appears a second time, as a sibling after TaskData inside the task element. It is
        // masked in the same way, so both copies always agree.
        if (masked) {
            taskTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_ID, "a", TASK_ID_MASK, "i"));
        }else{
            taskTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_ID, "a", String.valueOf(task.getTaskID()), "i"));
        }

        upadateTaskSoapTag.addSoapElement(taskTag);

        // The client metadata and credentials follow the task element. The web service version is
        // the fixed string "6", and the application name and version come from the service factory
        // and device utilities.
        upadateTaskSoapTag.addSoapElement(new SoapSimpleElement("webServiceVersion","","6", null));
        upadateTaskSoapTag.addSoapElement(new SoapSimpleElement("applicationName","",ServiceFactory.getInstance().getService(IApplicationMetaProperties.class).getSmallApplicationName(), null));
        upadateTaskSoapTag.addSoapElement(new SoapSimpleElement("applicationVersion","",DeviceUtils.getAppVersionOnly(QuatenusBaseApplication.get().getApplicationContext()), null));
        upadateTaskSoapTag.addSoapElement(new SoapSimpleElement("cultureInfo","",QuatenusSystem.getCultureInfo(), null));
        // The zone is converted by Constants.QTimeZone into the form sent as timeZoneInfo, using
        // the same tz that shifted the dates above.
        upadateTaskSoapTag.addSoapElement(new SoapSimpleElement("timeZoneInfo","", Constants.QTimeZone.getWindowsTimeZone(tz), null));
        // userName and password are always sent with null values, and only the token element
        // carries a credential value.
        upadateTaskSoapTag.addSoapElement(new SoapSimpleElement("userName","",null, null));
        upadateTaskSoapTag.addSoapElement(new SoapSimpleElement("password","",null, null));
        if (masked) {
            upadateTaskSoapTag.addSoapElement(new SoapSimpleElement("token","", TOKEN_MASK, null));
        } else {
            // The token comes from the preferences passed to the constructor, whereas the company
            // and owner fallbacks above read the ApplicationPreferences singleton.
            upadateTaskSoapTag.addSoapElement(new SoapSimpleElement("token","", preferences.getToken().getToken(), null));
        }

        // SoapBuilder turns the request element, and everything nested under it, into the returned
        // envelope string.
        return soapBuilder.buildSoap(upadateTaskSoapTag);
    }

    /**
     * Builds a container named tagName that holds one TaskGeoObject per geo object with a positive
     * id. Each child carries, in alphabetical order, GeoOrder, OperationType, QuatenusId and
     * TaskGeoObjectId.
     */
    private SoapComplexElement buildGeoObjectsSOAPElement(String tagName, String namespaceTag,
                                                          String namespaceTagValues, List<AbstractTaskGeoObject> geoObjects) {
        SoapComplexElement soapTag = new SoapComplexElement(tagName,namespaceTag);
        // A null or empty list skips the loop, and the caller still receives the empty container.
        if (geoObjects != null && geoObjects.size() > 0) {
            for (AbstractTaskGeoObject geoObject : geoObjects) {
                // Entries whose geo object id is 0 or negative are skipped. A list with ids 5, 0
                // and 9 yields two TaskGeoObject children, for ids 5 and 9.
                if(geoObject.getGeoObjectID() > 0){
                    final SoapComplexElement taskGeoObjectTag = new SoapComplexElement(TaskSOAPTags.TASK_GEO_OBJECT, namespaceTag);

                    taskGeoObjectTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.GEO_ORDER, namespaceTag,
                            String.valueOf(geoObject.getGeoOrder()), namespaceTagValues));
                    taskGeoObjectTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.OPERATION_TYPE, namespaceTag,
                            String.valueOf((int) geoObject.getOperationType().getCode()), namespaceTagValues));
                    // QuatenusId carries getTaskGeoObjectId(), while the TaskGeoObjectId element
                    // below carries getGeoObjectID(). Keep this mapping when editing.
                    taskGeoObjectTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.QUANTENUS_ID, namespaceTag,
                            String.valueOf(geoObject.getTaskGeoObjectId()), namespaceTagValues));
                    taskGeoObjectTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_GEO_OBJECT_ID, namespaceTag,
                            String.valueOf(geoObject.getGeoObjectID()), namespaceTagValues));
                    soapTag.addSoapElement(taskGeoObjectTag);
                }
            }
        }

        return soapTag;
    }

    /**
     * Builds the waypoint container with one TaskWaypoint per entry. Each holds the order,
     * operation code, address parts, description, coordinates and id.
     */
    private SoapComplexElement buildWaypointsSOAPElement(String tagName, String namespaceTag,
                                                         String namespaceTagValues, List<TaskWayPointCoordinates> waypoints) {
        SoapComplexElement soapTag = new SoapComplexElement(tagName, namespaceTag);

        if (waypoints != null && waypoints.size() > 0) {
            for (TaskWayPointCoordinates wp : waypoints) {
                final SoapComplexElement taskWaypointTag = new SoapComplexElement(TaskSOAPTags.TASK_WAYPOINT, namespaceTag);
                taskWaypointTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.GEO_ORDER, namespaceTag, String.valueOf(wp.getGeoOrder()),
                        namespaceTagValues));
                taskWaypointTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.OPERATION_TYPE, namespaceTag,
                        String.valueOf((int) wp.getOperationType().getCode()), namespaceTagValues));

                taskWaypointTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.CITY_ADDRESS, namespaceTag, wp.getCityAddress(), namespaceTagValues));
                taskWaypointTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.COUNTRY_ADDRESS, namespaceTag, wp.getCountryAddress(), namespaceTagValues));

                // A missing or empty description is sent as "-", so the Description element never
                // goes out empty.
                String description = wp.getDescription();
                if (description == null || description.isEmpty()) {
                    description = "-";
                }
                taskWaypointTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.WAYPOINT_DESCRIPTION, namespaceTag, description, namespaceTagValues));

                // Normalize decimal comma to a dot
                String latitude = wp.getLatitude().replace(",", ".");
                // Both coordinates are held as strings, so a value such as "-9,1393" is sent as
                // "-9.1393". A value that already uses a dot passes through unchanged.
                String longitude = wp.getLongitude().replace(",", ".");
                taskWaypointTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.LATITUDE, namespaceTag, latitude, namespaceTagValues));
                taskWaypointTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.LONGITUDE, namespaceTag, longitude, namespaceTagValues));

                taskWaypointTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.POSTAL_CODE_ADDRESS, namespaceTag, wp.getPostalCode(), namespaceTagValues));
                // As in the geo objects, QuatenusId carries the waypoint's task geo object id.
                taskWaypointTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.QUANTENUS_ID, namespaceTag, String.valueOf(wp.getTaskGeoObjectId()),
                        namespaceTagValues));
                taskWaypointTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.STREET_ADDRESS, namespaceTag, wp.getStreetAddress(), namespaceTagValues));

                soapTag.addSoapElement(taskWaypointTag);
            }
        }
        return soapTag;
    }

    /**
     * Builds the resource container with one TaskResourceNormalized per resource. Its ten children
     * are in alphabetical order, and TaskUserStatusChangedDateEpoch is written only when that time
     * is positive.
     */
    private SoapComplexElement buildResourcesSOAPElement(String tagName, String namespaceTag,String namespaceTagValues,
                                                         Task task, List<TaskResource> resources, boolean masked, TimeZone tz) {
        SoapComplexElement soapTag = new SoapComplexElement(tagName, namespaceTag);

        if (resources != null && resources.size() > 0) {
            for (TaskResource tr : resources) {
                SoapComplexElement resourceTag = new SoapComplexElement(TaskSOAPTags.TASK_RESOURCE_NORMALIZED, namespaceTag);
                resourceTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DEVICE_CODE, namespaceTag, tr.getDeviceCode(),
                        namespaceTagValues));
                // A device id of 0 or less is written as a null value rather than the number,
                // while the DeviceId element itself is still added.
                String deviceId = tr.getDeviceId() > 0 ? String.valueOf(tr.getDeviceId()) : null;
                resourceTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DEVICE_ID, namespaceTag, deviceId,
                        namespaceTagValues));

                // Takes the resource's own task id. The task's id is used only if that string is
                // empty, and "0" after that. When masked is true, every resource gets TASK_ID_MASK
                // regardless.
                String resourceTaskId = String.valueOf(tr.getTaskId());
                if (resourceTaskId.isEmpty()) {
                    resourceTaskId = String.valueOf(task.getTaskID());
                }
                if(resourceTaskId.isEmpty()){
                    resourceTaskId = "0";
                }
                if (masked) {
                    resourceTaskId = TASK_ID_MASK;
                }
                resourceTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.RESOURCE_TASK_ID, namespaceTag, resourceTaskId,
                        namespaceTagValues));
                resourceTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_PERCENTAGE,
                        namespaceTag, String.valueOf(tr.getTaskPercentage()),
                        namespaceTagValues));

                // The resource id is sent as a string, with "0" substituted only when that string
                // form is empty.
                String resourceTaskResourceId = String.valueOf(tr.getTaskResourceId());
                if (resourceTaskResourceId.isEmpty()) {
                    resourceTaskResourceId = "0";
                }
                resourceTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_RESOURCE_ID, namespaceTag, resourceTaskResourceId,
                        namespaceTagValues));
                // The user status is sent as its code cast to int, like the task status in
                // TaskData.
                resourceTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_USER_STATUS, namespaceTag, String.valueOf((int) tr.getTaskUserStatus().getCode()), namespaceTagValues));

                // The user status change time is included only when positive. It gets the same
                // seconds-plus-offset shift: 1650000000 in a zone one hour ahead becomes
                // 1650003600, and 0 or less omits the element.
                if (tr.getTaskUserStatusChangedEpoch() > 0) {
                    long taskUserStatusChangedDateEpoch = tr.getTaskUserStatusChangedEpoch() + ((tz.getOffset(tr.getTaskUserStatusChangedEpoch()*1000)) /1000);
                    resourceTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_USER_STATUS_CHANGED_DATE_EPOCH, namespaceTag,
                            String.valueOf(taskUserStatusChangedDateEpoch), namespaceTagValues));
                }

                resourceTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TOTAL_PERCENTAGE_DONE, namespaceTag, String.valueOf(tr.getTotalPercentageDone()), namespaceTagValues));

                // Unlike the device id, a user id of 0 is sent as "0". Only a negative id produces
                // a null value.
                String resourceUserId = null;
                int userId = tr.getUserId();
                if (userId >= 0) {
                    resourceUserId = String.valueOf(userId);
                }
                resourceTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.RESOURCE_USER_ID, namespaceTag, resourceUserId,
                        namespaceTagValues));
                resourceTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.USER_NAME, namespaceTag, tr.getUserName(), namespaceTagValues));
                soapTag.addSoapElement(resourceTag);
            }
        }
        return soapTag;
    }

    /**
     * Builds the document type configuration container. DocTypeId, IsEnabled, IsRequired and
     * TaskDocTypeConfigurationId are always written, and the other fields only when present.
     */
    private SoapComplexElement buildDocTypesConfigurationSOAPElement(String namespaceTag, String namespaceTagValues,
                                                                    List<TaskDocTypeConfiguration> docTypesConfiguration) {
        SoapComplexElement soapTag = new SoapComplexElement(TaskSOAPTags.TASK_DOC_TYPES_CONFIGURATIONS, namespaceTag);

        if (docTypesConfiguration != null && docTypesConfiguration.size() > 0) {
            for (TaskDocTypeConfiguration tdtc : docTypesConfiguration) {
                SoapComplexElement taskDocTypeConfigurationTag = new SoapComplexElement(TaskSOAPTags.TASK_DOC_TYPES_CONFIGURATION_NORMALIZED,
                        namespaceTag);

                // An empty or null configuration type is omitted; TextUtils.isEmpty treats both
                // the same.
                if (!TextUtils.isEmpty(tdtc.getConfigurationType())) {
                    taskDocTypeConfigurationTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.CONFIGURATION_TYPE, namespaceTag,
                            tdtc.getConfigurationType(), namespaceTagValues));
                }
                if(tdtc.getDeviceId() != null){
                    taskDocTypeConfigurationTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DEVICE_ID, namespaceTag,
                            String.valueOf(tdtc.getDeviceId()), namespaceTagValues));
                }
                taskDocTypeConfigurationTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_TYPE_ID, namespaceTag,
                        String.valueOf(tdtc.getDocTypeId()), namespaceTagValues));
                taskDocTypeConfigurationTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.IS_ENABLED, namespaceTag,
                        String.valueOf(tdtc.isEnabled()), namespaceTagValues));
                taskDocTypeConfigurationTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.IS_REQUIRED, namespaceTag,
                        String.valueOf(tdtc.isRequired()), namespaceTagValues));
                taskDocTypeConfigurationTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_DOC_TYPES_CONFIGURATION_ID, namespaceTag,
                        String.valueOf(tdtc.getTaskDocTypeConfigurationId()), namespaceTagValues));
                // Statuses are Characters, and the int cast sends the character's numeric code, so
                // 'A' is written as "65". A null status omits the element.
                if(tdtc.getTaskStatus() != null){
                    taskDocTypeConfigurationTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_STATUS, namespaceTag,
                            String.valueOf((int)(tdtc.getTaskStatus()).charValue()), namespaceTagValues));
                }
                if(tdtc.getTaskUserStatus() != null){
                    taskDocTypeConfigurationTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_USER_STATUS, namespaceTag,
                            String.valueOf((int)(tdtc.getTaskUserStatus()).charValue()), namespaceTagValues));
                }
                // The user id is included only when non-null, so 0 is still sent as "0".
                if(tdtc.getUserId() != null){
                    taskDocTypeConfigurationTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.USER_ID, namespaceTag,
                            String.valueOf(tdtc.getUserId()), namespaceTagValues));
                }

                soapTag.addSoapElement(taskDocTypeConfigurationTag);
            }
        }
        return soapTag;
    }

    /**
     * Builds the task documents container with one TaskDocumentNormalized per document. Every
     * child is optional and is written only when its string is non-empty, its object is non-null,
     * or, for TaskDocId, its value is positive.
     */
    private SoapComplexElement buildTaskDocumentsSOAPElement(String namespaceTag, String namespaceTagValues,
                                                            List<TaskDocumentNormalized> taskDocuments) {
        SoapComplexElement soapTag = new SoapComplexElement(TaskSOAPTags.TASK_DOCUMENTS, namespaceTag);

        if (taskDocuments != null && taskDocuments.size() > 0) {
            for (TaskDocumentNormalized tdn : taskDocuments) {
                SoapComplexElement taskDocumentTag = new SoapComplexElement(TaskSOAPTags.TASK_DOCUMENT_NORMALIZED,
                        namespaceTag);
                if (!TextUtils.isEmpty(tdn.getConfigurationType())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.CONFIGURATION_TYPE, namespaceTag, tdn.getConfigurationType(),
                            namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getDeviceCode())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DEVICE_CODE, namespaceTag, tdn.getDeviceCode(),
                            namespaceTagValues));
                }
                if (tdn.getDeviceId() != null) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DEVICE_ID, namespaceTag, String.valueOf(tdn.getDeviceId()),
                            namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getDocAnswerId())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_ANSWER_ID, namespaceTag, tdn.getDocAnswerId(),
                            namespaceTagValues));
                }
                // The creation time is divided by 1000, converting milliseconds to seconds, and is
                // not shifted by the time zone, unlike the task dates. For example, 1700000000123
                // becomes 1700000000.
                if (tdn.getDocCreationDateAsEpochUtc() != null) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_CREATION_DATE_AS_EPOCH_UTC,
                            namespaceTag, String.valueOf(tdn.getDocCreationDateAsEpochUtc()/1000), namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getDocCreationUserLogin())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_CREATION_USER_LOGIN, namespaceTag,
                            tdn.getDocCreationUserLogin(), namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getDocCreationUserName())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_CREATION_USER_NAME, namespaceTag,
                            tdn.getDocCreationUserName(), namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getDocDeviceImei())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_DEVICE_IMEI, namespaceTag,
                            tdn.getDocDeviceImei(), namespaceTagValues));
                }
                if (tdn.getDocId() != null) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_ID, namespaceTag,
                            String.valueOf(tdn.getDocId()), namespaceTagValues));
                }
                // The latitude and longitude are written with String.valueOf on the stored values,
                // with no comma-to-dot replacement as is done for waypoints.
                if (tdn.getDocLocationLatitude() != null) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_LOCATION_LATITUDE, namespaceTag,
                            String.valueOf(tdn.getDocLocationLatitude()), namespaceTagValues));
                }
                if (tdn.getDocLocationLongitude() != null) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_LOCATION_LONGITUDE, namespaceTag,
                            String.valueOf(tdn.getDocLocationLongitude()), namespaceTagValues));
                }
                if (tdn.getDocNumberOfAttachments() != null) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_NUMBER_OF_ATTACHMENTS, namespaceTag,
                            String.valueOf(tdn.getDocNumberOfAttachments()), namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getDocRefNumber())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_REF_NUMBER, namespaceTag,
                            tdn.getDocRefNumber(), namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getDocTypeCode())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_TYPE_CODE, namespaceTag,
                            tdn.getDocTypeCode(), namespaceTagValues));
                }
                if (tdn.getDocTypeId() != null) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_TYPE_ID, namespaceTag,
                            String.valueOf(tdn.getDocTypeId()), namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getDocTypeName())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_TYPE_NAME, namespaceTag,
                            tdn.getDocTypeName(), namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getDocTypeShortName())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.DOC_TYPE_SHORT_NAME, namespaceTag,
                            tdn.getDocTypeShortName(), namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getInternalData())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.INTERNAL_DATA, namespaceTag,
                            tdn.getInternalData(), namespaceTagValues));
                }
                // TaskDocId is omitted when it is 0 or negative.
                if (tdn.getTaskDocId() > 0) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_DOC_ID, namespaceTag,
                            String.valueOf(tdn.getTaskDocId()), namespaceTagValues));
                }
                // The same char-code conversion as in the configurations: the status character's
                // numeric code is written.
                if(tdn.getTaskStatus() != null){
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_STATUS, namespaceTag,
                            String.valueOf((int)(tdn.getTaskStatus()).charValue()), namespaceTagValues));
                }
                if(tdn.getTaskUserStatus() != null){
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.TASK_USER_STATUS, namespaceTag,
                            String.valueOf((int)(tdn.getTaskUserStatus()).charValue()), namespaceTagValues));
                }
                if(tdn.getUserId() != null){
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.USER_ID, namespaceTag,
                            String.valueOf(tdn.getUserId()), namespaceTagValues));
                    }
                if (!TextUtils.isEmpty(tdn.getUserLogin())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.USER_LOGIN, namespaceTag,
                            tdn.getUserLogin(), namespaceTagValues));
                }
                if (!TextUtils.isEmpty(tdn.getUserName())) {
                    taskDocumentTag.addSoapElement(new SoapSimpleElement(TaskSOAPTags.USER_NAME, namespaceTag,
                            tdn.getUserName(), namespaceTagValues));
                }

                soapTag.addSoapElement(taskDocumentTag);
            }
        }
        return soapTag;
    }

    /**
     * The element local names used by the builder. Several constants share the same string, so
     * different Java names can produce identically named elements in different parts of the tree.
     */
    public static class TaskSOAPTags {

        /**
         * XML_TAG is lower-cased before use, so the element in the output is "task".
         * XML_UPDATE_TASK_TAG is used as written and names the outer request element.
         */
        public final static String XML_TAG             = "Task";
        public final static String XML_UPDATE_TASK_TAG = "UpdateTaskNormalized";

        public final static String TASK_DATA               = "TaskData";
        public final static String ALL_DAY_TASK            = "AllDayTask";
        public final static String ARCHIVED                = "IsArchived";
        public final static String ARCHIVED_FOR_USER       = "TaskArchivedForUser";
        public final static String CONTAINER_ID            = "ContainerId";
        public final static String OWNER_USER_ID           = "OwnerUserId";

        public final static String COMPANY_ID                               = "CompanyId";
        public final static String DESCRIPTION                              = "Description";
        public final static String DUE_DATE_EPOCH                           = "DueDateEpoch";
        public final static String ESTIMATED_TIME                           = "EstimatedTime";

        public final static String GEO_AREA_IDS = "GeoAreaIds";
        public final static String GEO_ENTITY_ID = "GeoEntityIds";

        public final static String NOTES                     = "Notes";
        public final static String IS_ENABLED                = "IsEnabled";
        public final static String PRIORITY                  = "Priority";
        public final static String RESOURCE_IMAGE_SMALL      = "ResourceImageSmall";
        public final static String START_DATE_EPOCH          = "StartDateEpoch";
        public final static String TASK_COLOR                = "TaskColor";
        public final static String TASK_DOC_TYPES_CONFIGURATIONS            = "TaskDocTypesConfigurations";
        public final static String TASK_DOC_TYPES_CONFIGURATION_NORMALIZED  = "TaskDocTypeConfigurationNormalized";
        public final static String TASK_DOC_TYPES_CONFIGURATION_ID          = "TaskDocTypeConfigurationId";
        public final static String TASK_DOCUMENTS                           = "TaskDocuments";
        public final static String TASK_DOCUMENT_NORMALIZED                 = "TaskDocumentNormalized";

        /**
         * TASK_ID is used twice: inside TaskData and again after it in the task element.
         * TASK_STATUS is also reused inside configurations and documents.
         */
        public final static String TASK_ID            = "TaskId";
        public final static String TASK_NUMBER        = "TaskNumber";
        public final static String TASK_STATUS        = "TaskStatus";
        public final static String TASK_STATUS_CHANGED_DATE_EPOCH       = "TaskStatusChangedDateEpoch";
        public final static String TASK_TYPE_ID       = "TaskTypeId";
        public final static String TOTAL_PERCENTAGE_DONE       = "TotalPercentageDone";
        
        public final static String TASK_RESOURCES = "TaskResources";
        public final static String TASK_RESOURCE_ID = "TaskResourceId";
        public final static String TASK_RESOURCE_NORMALIZED = "TaskResourceNormalized";
        public final static String TASK_PERCENTAGE = "TaskPercentage";
        public final static String TASK_USER_STATUS = "TaskUserStatus";
        public final static String TASK_USER_STATUS_CHANGED_DATE_EPOCH = "TaskUserStatusChangedDateEpoch";

        public final static String TASK_DOC_ID  = "TaskDocId";

        public final static String WAYPOINT_COORDINATES = "WaypointsCoordinates";

        public final static String WORKORDER_NUMBER   = "WorkOrderNumber";

        public static final String OPERATOR = "Operator";

        //region static names shared with deeper elements
        public static final String GEO_ORDER = "GeoOrder";
        public static final String OPERATION_TYPE = "OperationType";
        /**
         * QuatenusId is written in both geo object and waypoint children.
         */
        public static final String QUANTENUS_ID = "QuatenusId";
        //endregion

        //region Geographical areas
        public static final String TASK_GEO_OBJECT = "TaskGeoObject";
        public static final String TASK_GEO_OBJECT_ID = "TaskGeoObjectId";
        //endregion

        //region waypoints coordinates
        public static final String TASK_WAYPOINT      = "TaskWaypoint";

        public final static String CITY_ADDRESS = "CityAddress";
        public final static String COUNTRY_ADDRESS = "CountryAddress";
        /**
         * This holds the same string as DESCRIPTION, so a waypoint's description element has the
         * same local name as the task's own Description.
         */
        public final static String WAYPOINT_DESCRIPTION = "Description";
        public final static String LATITUDE = "Latitude";
        public final static String LONGITUDE = "Longitude";
        public final static String POSTAL_CODE_ADDRESS = "PostalCodeAddress";
        public final static String STREET_ADDRESS = "StreetAddress";
        //endregion

        //region task resource
        public static final String DEVICE_CODE = "DeviceCode";
        public static final String DEVICE_ID = "DeviceId";
        /**
         * This holds the same string as TASK_ID, so a resource's task id is written as a TaskId
         * element inside TaskResourceNormalized.
         */
        public static final String RESOURCE_TASK_ID = "TaskId";

        public static final String RESOURCE_TOTAL_PERCENTAGE_DONE = "TotalPercentageDone";
        /**
         * The same string as USER_ID, so resources, configurations and documents all name their
         * user element UserId.
         */
        public static final String RESOURCE_USER_ID = "UserId";
        public static final String USER_NAME = "UserName";
        //endregion

        //region docTypeConfiguration
        public static final String CONFIGURATION_TYPE = "ConfigurationType";
        public static final String DOC_TYPE_ID = "DocTypeId";
        public static final String IS_REQUIRED = "IsRequired";
        public static final String USER_ID = "UserId";
        //endregion

        //region task document
        public static final String DOC_ANSWER_ID = "DocAnswerId";
        public static final String DOC_CREATION_DATE_AS_EPOCH_UTC = "DocCreationDateAsEpochUtc";
        public static final String DOC_CREATION_USER_LOGIN = "DocCreationUserLogin";
        public static final String DOC_CREATION_USER_NAME = "DocCreationUserName";
        public static final String DOC_DEVICE_IMEI = "DocDeviceImei";
        public static final String DOC_ID = "DocId";
        public static final String DOC_LOCATION_LATITUDE = "DocLocationLatitude";
        public static final String DOC_LOCATION_LONGITUDE = "DocLocationLongitude";
        public static final String DOC_NUMBER_OF_ATTACHMENTS = "DocNumberOfAttachments";
        public static final String DOC_REF_NUMBER = "DocRefNumber";
        public static final String DOC_TYPE_CODE = "DocTypeCode";
        public static final String DOC_TYPE_NAME = "DocTypeName";
        public static final String DOC_TYPE_SHORT_NAME = "DocTypeShortName";
        public static final String INTERNAL_DATA = "InternalData";
        public static final String USER_LOGIN = "UserLogin";
        //endregion

    }
}
