/*
 * Sends one task resource comment to the AddTaskResourceComment SOAP action and copies the first
 * parsed result into the caller's result object. It returns true whenever the request and parsing
 * finish without throwing, even if the response is null or yields no result, in which case the
 * result object stays cleared. Any Throwable sets a "fail" status with a localized send-error
 * message and returns false.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.ws.TaskResourceCommentSetServiceResult;
import com.dornevan.components.taskmanagement.ws.adapters.TaskSetResourceCommentWebAdapter;
import com.dornevan.components.taskmanagement.ws.soap.TaskResourceCommentSOAPBuilder;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class TaskResourceCommentSetWebProxy {

    public boolean updateComment(Context context,
                                 ApplicationPreferences appPrefs,
                                 OkHttpClient okHttpClient,
                                 Task task,
                                 TaskResourceComment taskResourceComment,
                                 TaskResourceCommentSetServiceResult updatedComment,
                                 QuatenusWSUtils.onWebServiceResult callback){

        // Cleared first, so values from an earlier call never survive a response that carries no
        // result.
        updatedComment.clear();
        try {
            TaskResourceCommentSOAPBuilder soap =
                    new TaskResourceCommentSOAPBuilder(
                            appPrefs,
                            task,
                            taskResourceComment);

            String url = String.format("%s%s", appPrefs.getUrl(),context.getString(R.string.srv_gti_team_set_soap));
            // The SOAPAction is passed with its own double quotes, and no callback is given to the
            // request.
            String rsp = (new QuatenusWSUtils()).executeSoapRequest(
                        context,
                        appPrefs,
                        url,
                        "\"urn:ISrvGtiTeamSet/AddTaskResourceComment\"", //SoapAction
                        soap,
                        false,
                        null);

            if(rsp != null)
            {
                List<TaskResourceCommentSetServiceResult> result = new ArrayList<TaskResourceCommentSetServiceResult>();
                result.clear();
                // parseXML fills the local list through the adapter; the list is only read after
                // it returns.
                QuatenusWSUtils.parseXML(rsp, new TaskSetResourceCommentWebAdapter(
                        result,
                        new QuatenusEncryptedResult()));
                if(result.size() != 0)
                {
                    // Only the first parsed result is copied, and any further entries are dropped.
                    updatedComment.copy(result.get(0));
                }
            }
            return true;
        } catch (Throwable e) {
            updatedComment.setStatus("fail");
            updatedComment.setDetails(context.getResources().getString(R.string.ws_send_error));
            return false;
        }
    }
}
