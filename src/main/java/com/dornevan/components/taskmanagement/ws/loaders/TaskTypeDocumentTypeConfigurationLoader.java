/*
 * Builds the GET request for the GetTaskTypeDocumentTypeConfiguration service method for a set of
 * task types and returns a handler that fills the loader's collection with
 * DocumentTypeConfiguration rows. The task type ids come from the constructor; the company id and
 * culture are read when the URL is built.
 */
package com.dornevan.components.taskmanagement.ws.loaders;

import android.content.Context;
import android.net.Uri;

import com.dornevan.components.taskmanagement.db.contract.DocumentTypeConfiguration;
import com.dornevan.components.taskmanagement.ws.xml.TaskTypeDocumentTypeConfigurationXMLHandler;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.utils.ArrayUtils;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

public class TaskTypeDocumentTypeConfigurationLoader extends QuatenusWSGetLoader<DocumentTypeConfiguration> {
    /**
     * The array is kept by reference, and its contents are read only when getUrl runs.
     */
    private final int[] taskTypeIds;

    public TaskTypeDocumentTypeConfigurationLoader(int[] taskTypeIds) {
        this.taskTypeIds = taskTypeIds;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences prefs) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefs.getUrl())
                .append("/")
                .append("Quatenus10")
                .append("/QDats/SrvGtiTeamGet.svc/")
                .append("GetTaskTypeDocumentTypeConfiguration");

        // Uri.Builder percent-encodes each value passed to appendQueryParameter, so the
        // comma-joined id list and the culture string need no manual escaping.
        Uri.Builder builder = Uri.parse(sb.toString()).buildUpon();
        builder.appendQueryParameter("companyIds",
                String.valueOf(ApplicationPreferences.getInstance().getCompanyId()));
        // The ids are joined by ArrayUtils with a comma separator into a single query value.
        builder.appendQueryParameter("taskTypeIds", ArrayUtils.join(",", taskTypeIds));
        builder.appendQueryParameter("cultureInfo", QuatenusSystem.getCultureInfo());
        builder.appendQueryParameter("timeZoneOffset", "UTC");

        return builder.build().toString();
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser() {
        // A new empty QuatenusEncryptedResult is created on every call; the handler writes into
        // this loader's collection.
        return new TaskTypeDocumentTypeConfigurationXMLHandler(this.collection, new QuatenusEncryptedResult());
    }
}
