/*
 * Paged loader for the task status changes of one company since a given date, requesting 1000 rows
 * per page and parsing the XML into the loader's collection. A null date is stored as -1 and sent
 * literally in the URL, and each request carries the loader's current page number.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;
import com.dornevan.components.taskmanagement.ws.adapters.TaskStatusChangeHistoryAdapter;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.Locale;

public class TaskStatusChangeHistoryProxy extends QuatenusWSGetLoader<TaskStatusChangeHistory> {
    private static final int WS_PAGE_SIZE = 1000;
    private long lastRequestDate;
    /**
     * Holds the boxed int from the constructor and is formatted with %s in the URL.
     */
    private Object companyId;

    public TaskStatusChangeHistoryProxy(int companyId, Long lastRequestDate) {
        super();
        this.isPagingEnabled = true;
        this.pageSize = WS_PAGE_SIZE;
        // Unlike TaskIdentificatorWebProxy, -1 is written into the query rather than left empty.
        this.lastRequestDate = lastRequestDate != null ? lastRequestDate : -1l;
        this.companyId = companyId;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences appPrefs) {
        // Locale.US keeps %d output in ASCII digits. For example, company 5 with no date gives
        // "companyIds=5&lastRequestDateUtcEpoch=-1&…&pageSize=1000&currentPage=" followed by the
        // loader's page number.
        final String url = String.format(Locale.US,
                        "%s%s?filter=&companyIds=%s&lastRequestDateUtcEpoch=%d&cultureInfo=%s&timezoneOffset=%s&pageSize=%d&currentPage=%d&sortColumnName=&sortDirection=",
                        appPrefs.getUrl(),
                        context.getString(R.string.srv_task_status_change_history),
                        this.companyId,
                        this.lastRequestDate,
                        QuatenusSystem.getCultureInfo(),
                        "UTC",
                        this.pageSize,
                        this.pageNumber
        );

        return url;
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser()
    {

        // The cast requires the inherited collection to be an ArrayList, which the adapter fills
        // with the parsed history entries.
        return new TaskStatusChangeHistoryAdapter(
                (ArrayList<TaskStatusChangeHistory>) this.collection,
                new QuatenusEncryptedResult());
    }
}
