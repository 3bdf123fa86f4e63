/*
 * A plain data holder for one document type configuration. It links a document type (id, name,
 * code, short name) to a task type and says whether that document type is enabled and required. It
 * also holds an optional task or user status, user, device, last-update info, and two strings for
 * grid display. Every field is read and written only through its getter and setter. The
 * constructor sets numeric ids to -1 and object fields to null, so a value that was never set is
 * not confused with 0 or false. TaskDocTypeConfiguration's copying constructor reads most of these
 * getters.
 */
package com.dornevan.components.taskmanagement.db.contract;

public class DocumentTypeConfiguration {

    /**
     * Stays -1 until a stored row id is assigned with setRowId.
     */
    private long rowId;
    private int docTypeConfigurationId;
    private int taskTypeId;
    private int docTypeId;
    private String docTypeName;
    private String docTypeCode;
    private String docTypeShortName;
    /**
     * The getter and setter are named isEnabled and setEnabled, not after the field, following the
     * bean boolean style; the same holds for isRequired.
     */
    private boolean isEnabled;
    private boolean isRequired;
    /**
     * The same codes are read by TaskDocTypeConfiguration.getParentType after copying: "T" for a
     * task, "TR" for a task resource.
     */
    private String configurationType;
    /**
     * Set separately from configurationType; nothing in this class derives one from the other.
     */
    private String configurationTypeForGrid;
    /**
     * Boxed so that null means no status; after copying, TaskDocTypeConfiguration.getParentExtra
     * turns these character codes into labels.
     */
    private Character taskStatus;
    private Character taskUserStatus;
    private String userName;
    /**
     * Nullable, unlike lastUpdatedUserId, which uses -1 as its empty value.
     */
    private Integer userId;
    private Integer deviceId;
    private String deviceCode;
    private int lastUpdatedUserId;
    /**
     * Kept as text; this class neither parses nor formats it.
     */
    private String lastUpdatedDate;
    /**
     * Like configurationTypeForGrid, this is not computed from taskStatus or taskUserStatus here.
     */
    private String statusForGrid;

    /**
     * Fields not listed here would get the same defaults anyway; the explicit -1 values are the
     * ones that differ from Java's zero defaults.
     */
    public DocumentTypeConfiguration() {
        rowId = -1;
        docTypeConfigurationId = -1;
        taskTypeId = -1;
        docTypeId = -1;

        docTypeName = null;
        docTypeCode = null;
        docTypeShortName = null;

        isEnabled = false;
        isRequired = false;
        configurationType = null;
        configurationTypeForGrid = null;

        taskStatus = null;
        taskUserStatus = null;

        userName = null;
        userId = null;
        deviceId = null;
        deviceCode = null;

        lastUpdatedUserId = -1;
        lastUpdatedDate = null;

        statusForGrid = null;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId( long rowId ) {
        this.rowId = rowId;
    }

    public int getDocTypeConfigurationId() {
        return docTypeConfigurationId;
    }

    public void setDocTypeConfigurationId( int docTypeConfigurationId ) {
        this.docTypeConfigurationId = docTypeConfigurationId;
    }

    public int getTaskTypeId() {
        return taskTypeId;
    }

    public void setTaskTypeId( int taskTypeId ) {
        this.taskTypeId = taskTypeId;
    }

    public int getDocTypeId() {
        return docTypeId;
    }

    public void setDocTypeId( int docTypeId ) {
        this.docTypeId = docTypeId;
    }

    public String getDocTypeName() {
        return docTypeName;
    }

    public void setDocTypeName( String docTypeName ) {
        this.docTypeName = docTypeName;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled( boolean enabled ) {
        isEnabled = enabled;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired( boolean required ) {
        isRequired = required;
    }

    public String getConfigurationType() {
        return configurationType;
    }

    public void setConfigurationType( String configurationType ) {
        this.configurationType = configurationType;
    }

    public String getConfigurationTypeForGrid() {
        return configurationTypeForGrid;
    }

    public void setConfigurationTypeForGrid( String configurationTypeForGrid ) {
        this.configurationTypeForGrid = configurationTypeForGrid;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName( String userName ) {
        this.userName = userName;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId( Integer userId ) {
        this.userId = userId;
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

    public int getLastUpdatedUserId() {
        return lastUpdatedUserId;
    }

    public void setLastUpdatedUserId( int lastUpdatedUserId ) {
        this.lastUpdatedUserId = lastUpdatedUserId;
    }

    public String getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate( String lastUpdatedDate ) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getStatusForGrid() {
        return statusForGrid;
    }

    public void setStatusForGrid( String statusForGrid ) {
        this.statusForGrid = statusForGrid;
    }

    public String getDocTypeCode() {
        return docTypeCode;
    }

    public void setDocTypeCode( String docTypeCode ) {
        this.docTypeCode = docTypeCode;
    }

    public String getDocTypeShortName() {
        return docTypeShortName;
    }

    public void setDocTypeShortName( String docTypeShortName ) {
        this.docTypeShortName = docTypeShortName;
    }
}
