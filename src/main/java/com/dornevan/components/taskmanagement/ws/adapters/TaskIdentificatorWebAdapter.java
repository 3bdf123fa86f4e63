/*
 * Reads a response listing task IDs and their synchronization actions into TaskIdentificator
 * records, and also captures a TotalRows count. startDocument clears the caller's list and the
 * text buffer. Each opening TasksNormalizedDataResponse creates a record, and Operator and TaskId
 * values closing inside it are set on that record. The record is appended when its tag closes.
 * TotalRows is stored on the adapter itself and must be read back through getTotalRows after
 * parsing.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import android.util.Log;

import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.dos.TaskIdentificator;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskIdentificatorWebAdapter extends QuatenusDefaultHandler {

    /**
     * Record currently being filled, replaced on each opening TasksNormalizedDataResponse.
     */
    protected TaskIdentificator task = null;
    protected TaskResource resource = null;
    /**
     * Caller-owned list, filled in place and emptied at the start of each document.
     */
    protected ArrayList<TaskIdentificator> tasks = null;
    /**
     * Row count from the response. It starts as the constructor argument and is overwritten when a
     * TotalRows element is parsed.
     */
    private Integer totalRows;

    public TaskIdentificatorWebAdapter(ArrayList<TaskIdentificator> tasks, Integer totalRows, QuatenusEncryptedResult result) {
        super(result);
        this.tasks = tasks;
        // Integer is immutable, so later updates replace only this field. The object the caller
        // passed in never changes, and the parsed count must be read with getTotalRows.
        this.setTotalRows(totalRows);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.valorActual = new StringBuilder();
        this.tasks.clear();
    }

    @Override
    public void endMyElement(String uri, String name, String qName) throws SAXException {
        try {
            if (name.equals(TaskDataXMLTags.XML_TAG)) {
                // Appended at its closing tag, once its Operator and TaskId have been set.
                this.tasks.add(this.task);
            } else if (name.equals(TaskDataXMLTags.OPERATOR)) {
                // The Operator text is read as a single character and mapped through
                // SynchronizationAction.fromActionCode.
                this.task.setSynchronizationAction(SynchronizationAction.fromActionCode(this.getCurrentValueAsChar()));
            } else if (name.equals(TaskDataXMLTags.TASK_ID)) {
                this.task.setTaskID(this.getCurrentValueAsInt());
            } else if (name.equals("TotalRows")) {
                this.setTotalRows(this.getCurrentValueAsInt());
            }

        } catch (Exception e) {
            // A failed conversion is logged at debug level and only that value is skipped.
            Log.d("Quatenus Error", e.toString());
        }
        // The buffer is reset after each closing element so the next value starts empty.
        this.valorActual.delete(0, this.valorActual.length());
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        // Clearing at each opening tag keeps text from before this element out of its value.
        this.valorActual.delete(0, this.valorActual.length());

        if (name.equals(TaskDataXMLTags.XML_TAG)) {
            this.task = new TaskIdentificator();
        }
    }

    public Integer getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(Integer totalRows) {
        this.totalRows = totalRows;
    }

    public static class TaskDataXMLTags {

        public static final String XML_TAG = "TasksNormalizedDataResponse";
        public static final String OPERATOR = "Operator";
        public static final String TASK_ID = "TaskId";

    }
}
