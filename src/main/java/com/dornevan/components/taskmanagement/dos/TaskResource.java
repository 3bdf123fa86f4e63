/*
 * Holds one participant of a task: its task and resource identifiers, progress values, per-user
 * status with its change time, and user and device display data. It serves as a calendar resource
 * by giving its user name as the description and choosing a picture from the image manager.
 * getImage tries the photo URL first, then the user id, then the device id. Ids the constructor
 * sets to -1 count as unset, and getImage's user branch depends on that.
 */
package com.dornevan.components.taskmanagement.dos;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dornevan.calendar.dal.ICalendarItemResource;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.managers.ImageManager;
import com.dornevan.servicefactory.ServiceFactory;

/**
 * Task resource (reference to a user participating in the task)
 */
public class TaskResource implements ICalendarItemResource {

    private long taskId;
    private long taskLocalId;
    private long taskResourceId;
    /**
     * Kept apart from taskPercentage; both are shorts and are set and read only through their own
     * accessors.
     */
    private short totalPercentageDone;
    private int userId;
    private long companyId;
    private long deviceId;
    private String deviceCode;
    private String photoURL;
    private short taskPercentage;
    private Status taskUserStatus;
    /**
     * Printed by toString only when taskUserStatus is non-null, so it is treated as paired with
     * the status.
     */
    private long taskUserStatusChangedEpoch;
    private String userName;
    /**
     * An int, unlike taskLocalId, which is a long; toString prints neither of them.
     */
    private int localId;

    /**
     * Sets localId, companyId, deviceId, userId and taskId to -1; taskLocalId, taskResourceId and
     * the status time stay at the Java default of 0, and the status and all strings start as null.
     */
    public TaskResource() {
        this.localId = -1;
        this.companyId = -1;
        this.deviceId = -1;
        this.userId = -1;
        this.taskId = -1;
        this.taskPercentage = 0;
        this.totalPercentageDone = 0;
    }

    /**
     * @return the deviceCode
     */
    public String getDeviceCode() {
        return this.deviceCode;
    }

    /**
     * @param deviceCode set the deviceCode
     */
    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    /**
     * @return the deviceid
     */
    public long getDeviceId() {
        return this.deviceId;
    }

    /**
     * @param deviceid set the deviceid
     */
    public void setDeviceId(long deviceid) {
        this.deviceId = deviceid;
    }

    /**
     * @return the taskid
     */
    public long getTaskId() {
        return this.taskId;
    }

    /**
     * @param taskId set the taskid
     */
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    /**
     * @return the tasklocaltid
     */
    public long getTaskLocalId() {
        return this.taskLocalId;
    }

    /**
     * @param taskLocalId set the tasklocaltid
     */
    public void setTaskLocalId(long taskLocalId) {
        this.taskLocalId = taskLocalId;
    }

    /**
     * @return the taskPercentage
     */
    public short getTaskPercentage() {
        return this.taskPercentage;
    }

    /**
     * @param taskPercentage set the taskPercentage
     */
    public void setTaskPercentage(short taskPercentage) {
        this.taskPercentage = taskPercentage;
    }

    /**
     * @return the taskresourceid
     */
    public long getTaskResourceId() {
        return this.taskResourceId;
    }

    /**
     * @param taskResourceId set the taskresourceid
     */
    public void setTaskResourceId(long taskResourceId) {
        this.taskResourceId = taskResourceId;
    }

    /**
     * @return the taskUserStatus
     */
    public Status getTaskUserStatus() {
        return this.taskUserStatus;
    }

    /**
     * @param taskUserStatus set the taskUserStatus
     */
    public void setTaskUserStatus(Status taskUserStatus) {
        this.taskUserStatus = taskUserStatus;
    }

    /**
     * @return the taskUserStatusChangedEpoch
     */
    public long getTaskUserStatusChangedEpoch() {
        return this.taskUserStatusChangedEpoch;
    }

    /**
     * @param taskUserStatusChangedEpoch set the taskUserStatusChangedEpoch
     */
    public void setTaskUserStatusChangedEpoch(long taskUserStatusChangedEpoch) {
        this.taskUserStatusChangedEpoch = taskUserStatusChangedEpoch;
    }

    /**
     * @return the totalPercentageDone
     */
    public short getTotalPercentageDone() {
        return this.totalPercentageDone;
    }

    /**
     * @param totalPercentageDone set the totalPercentageDone
     */
    public void setTotalPercentageDone(short totalPercentageDone) {
        this.totalPercentageDone = totalPercentageDone;
    }

    /**
     * @return the userId
     */
    public int getUserId() {
        return this.userId;
    }

    /**
     * @param userId set the userId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return this.userName;
    }

    /**
     * @param userName set the userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the photoURL
     */
    public String getPhotoURL() {
        return this.photoURL;
    }

    /**
     * @param photoURL set the photoURL
     */
    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    /**
     * Builds a one-line debug form in which deviceCode, the status pair, userName and photoURL
     * appear only when non-null; a fresh object prints "TaskResource [companyId=-1, deviceId=-1,
     * taskId=-1, taskPercentage=0, taskResourceId=0, totalPercentageDone=0, userId=-1, ]".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TaskResource [");
        if (this.deviceCode != null) {
            builder.append("deviceCode=");
            builder.append(this.deviceCode);
            builder.append(", ");
        }
        builder.append("companyId=");
        builder.append(this.companyId);
        builder.append(", deviceId=");
        builder.append(this.deviceId);
        builder.append(", taskId=");
        builder.append(this.taskId);
        builder.append(", taskPercentage=");
        builder.append(this.taskPercentage);
        builder.append(", taskResourceId=");
        builder.append(this.taskResourceId);
        // This separator is always written, so the optional status block that follows starts right
        // after it.
        builder.append(", ");
        if (this.taskUserStatus != null) {
            builder.append("taskUserStatus=");
            builder.append(this.taskUserStatus);
            builder.append(", ");
            builder.append("taskUserStatusChangedDateEpoch=");
            builder.append(this.taskUserStatusChangedEpoch);
            builder.append(", ");
        }
        builder.append("totalPercentageDone=");
        builder.append(this.totalPercentageDone);
        builder.append(", userId=");
        builder.append(this.userId);
        builder.append(", ");
        if (this.userName != null) {
            builder.append("userName=");
            builder.append(this.userName);
            builder.append(", ");
        }
        // photoURL is the only optional field with no ", " after it, so the closing bracket comes
        // straight after its value.
        if (this.photoURL != null) {
            builder.append("photoURL=");
            builder.append(this.photoURL);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * @return the companyId
     */
    public long getCompanyId() {
        return this.companyId;
    }

    /**
     * @param companyId set the companyId
     */
    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    /**
     * @return the local Id
     */
    public int getLocalId() {
        return this.localId;
    }

    /**
     * @param localId set local Id
     */
    public void setLocalId(int localId) {
        this.localId = localId;
    }

    /**
     * May return null when no user name has been set.
     */
    @Override
    public String getDescription() {
        return getUserName();
    }

    @Override
    public Drawable getImage(Context context) {
        // A non-null, non-empty photo URL wins over both ids; an empty string falls through to the
        // id-based lookups.
        if ((getPhotoURL() != null) && (!getPhotoURL().equals(""))) {
            // The image manager is fetched from ServiceFactory on every call, using the context
            // the caller passes in.
            return ServiceFactory.getInstance().getService(ImageManager.class, context).getImage(getPhotoURL());
        }
        else {
            // Only a positive user id counts as set, so both the constructor default of -1 and 0
            // fall through to the device lookup.
            if (getUserId() > 0) {
                return ServiceFactory.getInstance().getService(ImageManager.class, context).getImage(0, getUserId(), ImageTargetType.USER);
            }
            else {
                // The cast narrows the long device id to int, so values outside the int range
                // wrap, and the default -1 is passed as -1.
                return ServiceFactory.getInstance().getService(ImageManager.class, context).getImage(0, (int) getDeviceId(), ImageTargetType.DEVICE);
            }
        }
    }
}
