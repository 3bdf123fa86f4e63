/*
 * Records the outcome of a failed synchronization attempt: result, message, status, details, the
 * kind of data being synced and the local task it concerns. The full constructor stamps the record
 * with the current time, while the no-argument constructor marks the time as unset so every field
 * can be filled through setters instead.
 */
package com.dornevan.components.taskmanagement.dos;

import java.util.Calendar;

public class SyncErrorData
{
    /**
     * Neither constructor sets this, so it stays 0 until setLocalID is called.
     */
    private int localID;
    private String result;
    private String resultMessage;
    private String status;
    private String details;
    private long localTimeStamp;
    private SyncDataType syncType;
    /**
     * Also left at 0 by both constructors and only filled through setLocalTaskID.
     */
    private long localTaskID;

    public SyncErrorData(String result, String resultMessage, String status, String details, SyncDataType syncDataType)
    {
        this.result = result;
        this.resultMessage = resultMessage;
        this.status = status;
        this.details = details;
        this.syncType = syncDataType;
        // getTimeInMillis gives epoch milliseconds, so the stored stamp does not depend on the
        // default time zone Calendar picks.
        Calendar cl = Calendar.getInstance();
        localTimeStamp = cl.getTimeInMillis();
    }

    /**
     * String fields and syncType stay null here.
     */
    public SyncErrorData()
    {
        // -1 means no time was recorded, unlike the real millisecond value the full constructor
        // stores.
        localTimeStamp = -1;
    }

    public int getLocalID()
    {
        return localID;
    }

    public void setLocalID(int localID)
    {
        this.localID = localID;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public String getResultMessage()
    {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage)
    {
        this.resultMessage = resultMessage;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getDetails()
    {
        return details;
    }

    public void setDetails(String details)
    {
        this.details = details;
    }

    public long getLocalTimeStamp()
    {
        return localTimeStamp;
    }

    public void setLocalTimeStamp(long localTimeStamp)
    {
        this.localTimeStamp = localTimeStamp;
    }

    public SyncDataType getSyncType()
    {
        return syncType;
    }

    public void setSyncType(SyncDataType syncType)
    {
        this.syncType = syncType;
    }

    public long getLocalTaskID()
    {
        return localTaskID;
    }

    public void setLocalTaskID(long localTaskID)
    {
        this.localTaskID = localTaskID;
    }

}
