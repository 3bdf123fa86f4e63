/*
 * A task-bound copy of a document type configuration. taskLocalId ties it to one locally stored
 * task, and rowId identifies its own stored row. The second constructor builds it from a
 * DocumentTypeConfiguration. It keeps the doc type, flags, configuration type, statuses, user and
 * device ids. It drops the task type, grid strings, user name, device code and last-update data.
 * getParentType and getParentExtra turn the stored codes into readable labels.
 * TaskDocumentNormalized's constructor then reads the doc type id, configuration type, statuses
 * and device id from an instance of this class.
 */
package com.dornevan.components.taskmanagement.db.contract;

@SuppressWarnings("UnusedDeclaration")
public class TaskDocTypeConfiguration {

    /**
     * -1 marks an instance that has not been stored yet; both constructors start with it.
     */
    private long rowId;
    /**
     * -1 in the default constructor; the copying constructor takes the value from its argument
     * instead.
     */
    private long taskLocalId;

    private int taskDocTypeConfigurationId;
    private int docTypeId;

    private boolean isEnabled;
    private boolean isRequired;
    private String configurationType;

    private Character taskStatus;
    private Character taskUserStatus;
    private Integer userId;
    private Integer deviceId;

    private String docTypeName;
    private String docTypeCode;
    private String docTypeShortName;

    public TaskDocTypeConfiguration() {

        rowId = -1;
        taskLocalId = -1;
        taskDocTypeConfigurationId = -1;
        docTypeId = -1;
        isEnabled = false;
        isRequired = false;
        configurationType = null;
        taskStatus = null;
        taskUserStatus = null;
        userId = null;
        deviceId = null;
        docTypeName = null;
        docTypeCode = null;
        docTypeShortName = null;
    }

    /**
     * rowId is reset to -1 because the result is a new row, not the source row. The source's
     * docTypeConfigurationId goes into taskDocTypeConfigurationId. Boxed values such as userId are
     * shared, which is harmless since they are immutable. The argument must not be null.
     */
    public TaskDocTypeConfiguration( DocumentTypeConfiguration documentTypeConfiguration, long taskLocalId ) {
        this.rowId = -1;
        this.taskLocalId = taskLocalId;

        this.taskDocTypeConfigurationId = documentTypeConfiguration.getDocTypeConfigurationId();
        this.docTypeId = documentTypeConfiguration.getDocTypeId();
        this.isEnabled = documentTypeConfiguration.isEnabled();
        this.isRequired = documentTypeConfiguration.isRequired();
        this.configurationType = documentTypeConfiguration.getConfigurationType();

        this.taskStatus = documentTypeConfiguration.getTaskStatus();
        this.taskUserStatus = documentTypeConfiguration.getTaskUserStatus();
        this.userId = documentTypeConfiguration.getUserId();
        this.deviceId = documentTypeConfiguration.getDeviceId();
        this.docTypeName = documentTypeConfiguration.getDocTypeName();
        this.docTypeCode = documentTypeConfiguration.getDocTypeCode();
        this.docTypeShortName = documentTypeConfiguration.getDocTypeShortName();
    }

    public long getTaskLocalId() {
        return taskLocalId;
    }

    public void setTaskLocalId( long taskLocalId ) {
        this.taskLocalId = taskLocalId;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId( long rowId ) {
        this.rowId = rowId;
    }

    public int getTaskDocTypeConfigurationId() {
        return taskDocTypeConfigurationId;
    }

    public void setTaskDocTypeConfigurationId( int taskDocTypeConfigurationId ) {
        this.taskDocTypeConfigurationId = taskDocTypeConfigurationId;
    }

    public int getDocTypeId() {
        return docTypeId;
    }

    public void setDocTypeId( int docTypeId ) {
        this.docTypeId = docTypeId;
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

    public String getDocTypeName() {
        return docTypeName;
    }

    public void setDocTypeName( String docTypeName ) {
        this.docTypeName = docTypeName;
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

    /**
     * Maps the configuration type code to a parent name: "T" gives "Task", "TR" gives
     * "TaskResource", and anything else, including null, gives null. Calling equals on the literal
     * keeps a null configurationType from throwing.
     */
    public String getParentType() {
        if ("T".equals( configurationType )) {
            return "Task";
        }
        if ("TR".equals( configurationType )) {
            return "TaskResource";
        }
        return null;
    }

    /**
     * taskStatus wins whenever it is non-null; taskUserStatus is looked at only when taskStatus is
     * null. So with taskStatus 'X' and taskUserStatus 'O' the result is null, not "Open", because
     * no taskStatus case matches and the else branch is skipped.
     */
    public String getParentExtra() {
        if (taskStatus != null) {
            // Each comparison unboxes the Character, which is valid only because of the null check
            // above.
            if (taskStatus == 'R') {
                return "Ready";
            }
            // 'S' means "Started" here but "Sent" as a task user status, so the same letter reads
            // differently in the two fields.
            if (taskStatus == 'S') {
                return "Started";
            }
            if (taskStatus == 'J') {
                return "Rejected";
            }
            if (taskStatus == 'P') {
                return "Suspended";
            }
            if (taskStatus == 'C') {
                return "Closed";
            }
        } else if (taskUserStatus != null) {
            if (taskUserStatus == 'O') {
                return "Open";
            }
            if (taskUserStatus == 'S') {
                return "Sent";
            }
            if (taskUserStatus == 'A') {
                return "Accepted";
            }
            if (taskUserStatus == 'D') {
                return "Declined";
            }
            // For user status, "Started" is coded 'T', not 'S'.
            if (taskUserStatus == 'T') {
                return "Started";
            }
            if (taskUserStatus == 'P') {
                return "Paused";
            }
            if (taskUserStatus == 'C') {
                return "Completed";
            }
            if (taskUserStatus == 'W') {
                return "Waiting for action";
            }
            if (taskUserStatus == 'X') {
                return "Aborted";
            }
        }
        // Returned when both statuses are null or when the chosen status has an unmapped code.
        return null;
    }
}
