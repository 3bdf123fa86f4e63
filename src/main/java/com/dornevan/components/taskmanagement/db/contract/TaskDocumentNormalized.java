/*
 * A flattened, display-ready record of one document attached to a task. It holds document
 * identity, doc type, creator, location, creation time, attachment count, the task and user status
 * it was tied to, and the current user and device. The second constructor builds a new, unstored
 * record from three sources. These are a DocsResponse item, the task's TaskDocTypeConfiguration,
 * and values read at that moment from ApplicationPreferences and the device's IMEI. Three helpers
 * at the end choose display text and fall back when a value is missing. Ids that are not set are
 * -1 for primitives and null for boxed fields.
 */
package com.dornevan.components.taskmanagement.db.contract;

import android.content.Context;
import android.text.TextUtils;

import com.dornevan.components.taskmanagement.docs.DocsResponse;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.DeviceUtils;

import java.text.DateFormat;

@SuppressWarnings("UnusedDeclaration")
public class TaskDocumentNormalized {

    /**
     * rowId, taskLocalId and taskDocId use -1 as their empty value; the boxed fields use null
     * instead.
     */
    private long rowId;

    private long taskLocalId;

    private long taskDocId;

    /**
     * Boxed, so null means no document id, unlike taskDocId which uses -1.
     */
    private Long docId;

    private String docRefNumber;

    private Integer docTypeId;

    private String docTypeCode;

    private String docTypeName;

    private String docTypeShortName;

    private String docAnswerId;

    private String docDeviceImei;
    private String docCreationUserLogin;
    private String docCreationUserName;

    private Double docLocationLatitude;

    private Double docLocationLongitude;

    /**
     * Treated as milliseconds since the epoch by getDisplayDate, which passes it to
     * DateFormat.format.
     */
    private Long docCreationDateAsEpochUtc;

    private Integer docNumberOfAttachments;

    private String configurationType;

    private Character taskStatus;

    private Character taskUserStatus;

    private String internalData;

    private Integer userId;
    private String userName;
    private String userLogin;

    private Integer deviceId;
    private String deviceCode;

    public TaskDocumentNormalized() {

        rowId = -1;

        taskLocalId = -1;
        taskDocId = -1;
        docId = null;
        docRefNumber = null;
        docTypeId = null;
        docTypeCode = null;
        docTypeName = null;
        docTypeShortName = null;
        docAnswerId = null;
        docDeviceImei = null;
        docCreationUserLogin = null;
        docCreationUserName = null;
        docLocationLatitude = null;
        docLocationLongitude = null;
        docCreationDateAsEpochUtc = null;
        docNumberOfAttachments = null;

        configurationType = null;

        taskStatus = null;
        taskUserStatus = null;

        internalData = null;

        userId = null;
        userName = null;
        userLogin = null;

        deviceId = null;
        deviceCode = null;
    }

    /**
     * rowId, taskLocalId, taskDocId and docId stay empty, even though docTypeConfiguration has a
     * taskLocalId; a caller that needs them must set them afterwards. docTypeCode,
     * docTypeShortName, internalData and deviceCode stay null as well. Neither item nor
     * docTypeConfiguration may be null.
     */
    public TaskDocumentNormalized( Context appContext, DocsResponse item, TaskDocTypeConfiguration docTypeConfiguration ) {
        // The user values below come from this shared preferences instance at construction time;
        // later preference changes do not update the record.
        ApplicationPreferences preferences = ApplicationPreferences.getInstance();

        this.rowId = -1;

        this.taskLocalId = -1;
        this.taskDocId = -1;
        this.docId = null;
        this.docRefNumber = item.getDocRefNumber();
        // The type id comes from the configuration, while the type name comes from the response
        // item.
        this.docTypeId = docTypeConfiguration.getDocTypeId();
        this.docTypeCode = null;
        this.docTypeName = item.getDocTypeName();
        this.docTypeShortName = null;
        // The document's GUID from the response is stored as the answer id.
        this.docAnswerId = item.getDocGuid();
        // The IMEI is that of the device running this code, not a value from the response.
        this.docDeviceImei = DeviceUtils.getDeviceIMEI( appContext );
        // Preferences' user name is stored as the login and its display name as the user name; the
        // same pair is written again into userLogin and userName below.
        this.docCreationUserLogin = preferences.getUserName();
        this.docCreationUserName = preferences.getUserDisplayName();
        this.docLocationLatitude = item.getLatitude();
        this.docLocationLongitude = item.getLongitude();
        this.docCreationDateAsEpochUtc = item.getDocCreationEpochUtc();
        this.docNumberOfAttachments = item.getDocAttachments();

        this.configurationType = docTypeConfiguration.getConfigurationType();

        this.taskStatus = docTypeConfiguration.getTaskStatus();
        this.taskUserStatus = docTypeConfiguration.getTaskUserStatus();

        this.internalData = null;

        this.userId = preferences.getUserId();
        this.userName = preferences.getUserDisplayName();
        this.userLogin = preferences.getUserName();

        // Device id comes from the configuration, but deviceCode is not filled in.
        this.deviceId = docTypeConfiguration.getDeviceId();
        this.deviceCode = null;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId( long rowId ) {
        this.rowId = rowId;
    }

    public long getTaskLocalId() {
        return taskLocalId;
    }

    public void setTaskLocalId( long taskLocalId ) {
        this.taskLocalId = taskLocalId;
    }

    public long getTaskDocId() {
        return taskDocId;
    }

    public void setTaskDocId( long taskDocId ) {
        this.taskDocId = taskDocId;
    }

    public Long getDocId() {
        return docId;
    }

    public void setDocId( Long docId ) {
        this.docId = docId;
    }

    public String getDocRefNumber() {
        return docRefNumber;
    }

    public void setDocRefNumber( String docRefNumber ) {
        this.docRefNumber = docRefNumber;
    }

    public Integer getDocTypeId() {
        return docTypeId;
    }

    public void setDocTypeId( Integer docTypeId ) {
        this.docTypeId = docTypeId;
    }

    public String getDocTypeCode() {
        return docTypeCode;
    }

    public void setDocTypeCode( String docTypeCode ) {
        this.docTypeCode = docTypeCode;
    }

    public String getDocTypeName() {
        return docTypeName;
    }

    public void setDocTypeName( String docTypeName ) {
        this.docTypeName = docTypeName;
    }

    public String getDocTypeShortName() {
        return docTypeShortName;
    }

    public void setDocTypeShortName( String docTypeShortName ) {
        this.docTypeShortName = docTypeShortName;
    }

    public String getDocAnswerId() {
        return docAnswerId;
    }

    public void setDocAnswerId( String docAnswerId ) {
        this.docAnswerId = docAnswerId;
    }

    public String getDocDeviceImei() {
        return docDeviceImei;
    }

    public void setDocDeviceImei( String docDeviceImei ) {
        this.docDeviceImei = docDeviceImei;
    }

    public String getDocCreationUserLogin() {
        return docCreationUserLogin;
    }

    public void setDocCreationUserLogin( String docCreationUserLogin ) {
        this.docCreationUserLogin = docCreationUserLogin;
    }

    public String getDocCreationUserName() {
        return docCreationUserName;
    }

    public void setDocCreationUserName( String docCreationUserName ) {
        this.docCreationUserName = docCreationUserName;
    }

    public Double getDocLocationLatitude() {
        return docLocationLatitude;
    }

    public void setDocLocationLatitude( Double docLocationLatitude ) {
        this.docLocationLatitude = docLocationLatitude;
    }

    public Double getDocLocationLongitude() {
        return docLocationLongitude;
    }

    public void setDocLocationLongitude( Double docLocationLongitude ) {
        this.docLocationLongitude = docLocationLongitude;
    }

    public Long getDocCreationDateAsEpochUtc() {
        return docCreationDateAsEpochUtc;
    }

    public void setDocCreationDateAsEpochUtc( Long docCreationDateAsEpochUtc ) {
        this.docCreationDateAsEpochUtc = docCreationDateAsEpochUtc;
    }

    public Integer getDocNumberOfAttachments() {
        return docNumberOfAttachments;
    }

    public void setDocNumberOfAttachments( Integer docNumberOfAttachments ) {
        this.docNumberOfAttachments = docNumberOfAttachments;
    }

    public String getConfigurationType() {
        return configurationType;
    }

    public void setConfigurationType( String configurationType ) {
        this.configurationType = configurationType;
    }

    public Character getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus( Character taskStatus ) {
        this.taskStatus = taskStatus;
    }

    public Character getTaskUserStatus() {
        return taskUserStatus;
    }

    public void setTaskUserStatus( Character taskUserStatus ) {
        this.taskUserStatus = taskUserStatus;
    }

    public String getInternalData() {
        return internalData;
    }

    public void setInternalData( String internalData ) {
        this.internalData = internalData;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId( Integer userId ) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName( String userName ) {
        this.userName = userName;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin( String userLogin ) {
        this.userLogin = userLogin;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId( Integer deviceId ) {
        this.deviceId = deviceId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode( String deviceCode ) {
        this.deviceCode = deviceCode;
    }

    /**
     * Falls back to the login when the display name is null or empty. For example, userName "" and
     * userLogin "jdoe" gives "jdoe". The result is null only if the display name is empty and the
     * login is null.
     */
    public String getDisplayUsername() {
        if (TextUtils.isEmpty( userName )) {
            return userLogin;
        }
        return userName;
    }

    /**
     * Returns null when no creation time is set. Otherwise the result is a short date and short
     * time in the default locale and time zone.
     */
    public String getDisplayDate() {
        if (docCreationDateAsEpochUtc != null) {
            // A new DateFormat is made on each call, so no formatter is shared between threads.
            DateFormat dateFormat = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
            // Format.format accepts a Number and reads it as epoch milliseconds. A value of 0
            // prints 1 Jan 1970 00:00 UTC, shifted to the local zone.
            return dateFormat.format( docCreationDateAsEpochUtc );
        }
        return null;
    }

    /**
     * Prefers the reference number and falls back to the doc type name when it is null or empty.
     * For example, docRefNumber "" and docTypeName "Invoice" gives "Invoice".
     */
    public String getRefNumberOrDocTypeName() {
        return (TextUtils.isEmpty( docRefNumber ) ? docTypeName : docRefNumber);
    }
}
