/*
 * Plain mutable holder with one field per column of the log table; QMXLogHelper.fromCursor fills
 * every field from a cursor row, and nothing here checks the values.
 */
package com.dornevan.dblog.sql;

import java.util.Date;

/**
 * One row of the log table.
 */
public class QMXLog {

    /**
     * Primary key of the row; 0 until set.
     */
    private long id;
    private String moduleName;
    private String syncGUID;
    private String msg;
    /**
     * Stored in an INTEGER column that defaults to 0.
     */
    private int severity;
    /**
     * Built from the epoch milliseconds stored in the date column.
     */
    private Date logDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSyncGUID() {
        return syncGUID;
    }

    public void setSyncGUID(String syncGUID) {
        this.syncGUID = syncGUID;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public Date getLogDate() {
        return logDate;
    }

    public void setLogDate(Date logDate) {
        this.logDate = logDate;
    }
}
