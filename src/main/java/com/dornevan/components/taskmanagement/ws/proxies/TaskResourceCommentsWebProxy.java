/*
 * Loads the comments of one task made since a given epoch and parses the XML response into the
 * loader's collection. Unlike the paged proxies, its constructor leaves the paging settings alone,
 * and the URL sends empty filter, paging and sort values.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.ws.adapters.TaskResourceCommentWebAdapater;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;

public class TaskResourceCommentsWebProxy extends QuatenusWSGetLoader<TaskResourceComment>
{
    private int taskID;
    private long fromDateEpoch;

    public TaskResourceCommentsWebProxy(int taskID, long fromDateEpoch)
    {
        this.taskID = taskID;
        this.fromDateEpoch = fromDateEpoch;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences appPrefs)
    {
        // Values are formatted with String.valueOf, so no locale is involved; taskID 42 and
        // fromDateEpoch 0 give "taskId=42&fromDateEpoch=0", and the zone goes out as "UTC" under
        // timeZoneOffset.
        return String.format("%s%s?filter=&taskId=%s&fromDateEpoch=%s&cultureInfo=%s&timeZoneOffset=%s&currentPage=&pageSize=&sortColumnName=&sortDirection=",
                appPrefs.getUrl(),
                context.getString(R.string.srv_task_resources_comments_get),
                String.valueOf(this.taskID),
                String.valueOf(this.fromDateEpoch),
                QuatenusSystem.getCultureInfo(),
                "UTC");
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser()
    {
        // The cast requires the inherited collection to be an ArrayList, which the adapter fills
        // with the parsed comments.
        return new TaskResourceCommentWebAdapater(
                (ArrayList<TaskResourceComment>) this.collection,
                new QuatenusEncryptedResult()
        );
    }
}
