/*
 * Builds the paged request for task digital objects changed since a given epoch and returns a
 * handler that fills the loader's collection. The constructor turns paging on with 1000 rows per
 * page and normalizes the optional last-request date. getUrl puts the company, scope, date and the
 * loader's current page into each request.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.ws.adapters.TaskDigitalObjectAdapter;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.Locale;

public class TaskDigitalObjectProxy extends QuatenusWSGetLoader<TaskDigitalObject> {
    private static final int WS_PAGE_SIZE = 1000;
    private int companyId;
    private String taskSource;
    private long lastRequestDate;

    /**
     * Example: a null lastRequestDate is stored as -1 and sent as lastRequestDateUtcEpoch=-1. A
     * value of 1700 is sent as 1700.
     */
    public TaskDigitalObjectProxy(int companyId, Long lastRequestDate, String taskSource) {
        this.isPagingEnabled = true;
        this.pageSize = WS_PAGE_SIZE;
        this.lastRequestDate = lastRequestDate != null ? lastRequestDate : -1;
        this.companyId = companyId;
        this.taskSource = taskSource;
    }

    @Override
    protected String getUrl(Context ctx, ApplicationPreferences prefs) {

        // companyId goes through %s and prints as a plain decimal string. taskSource is inserted
        // into scopes as it is, with no URL encoding. pageNumber is read from the loader's state
        // on each call.
        return String.format(
                Locale.US,
                "%s%s?filter=&companyIds=%s&scopes=%s&lastRequestDateUtcEpoch=%d&cultureInfo=%s&timezoneOffset=%s&pageSize=%d&currentPage=%d&sortColumnName=&sortDirection=",
                prefs.getUrl(),
                ctx.getString(R.string.srv_task_digital_objects),
                companyId,
                taskSource,
                lastRequestDate,
                QuatenusSystem.getCultureInfo(),
                "UTC",
                this.pageSize,
                this.pageNumber);
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser() {
        // The cast assumes the base class stores collection as an ArrayList.
        return new TaskDigitalObjectAdapter(
                (ArrayList<TaskDigitalObject>) this.collection,
                new QuatenusEncryptedResult());
    }
}
