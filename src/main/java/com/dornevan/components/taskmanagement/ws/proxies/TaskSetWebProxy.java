/*
 * Sends task updates to the UpdateTaskNormalized SOAP action, either from an envelope built from a
 * Task or by replaying a stored pending envelope after filling in its placeholders. Both methods
 * clear the caller's result object, parse the response, and copy the first result into it, then
 * return true whenever nothing was thrown. On any Throwable they set a "fail" status and details,
 * pass a message to the callback's onError, and return false. Debug logging runs only when DBG is
 * true.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;
import android.util.Log;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.PendingSynchronization;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.ws.TaskSetWebServiceResult;
import com.dornevan.components.taskmanagement.ws.adapters.TaskSetWebServiceResultAdapter;
import com.dornevan.components.taskmanagement.ws.soap.TaskUpdateSOAPBuilder;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.soap.helpers.QuatenusSoapHelper;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class TaskSetWebProxy {

    public final static String LOG_TAG = "TaskSetWebProxy";
    /**
     * A compile-time false, so log() never writes anything as the code stands.
     */
    public final static boolean DBG = false;

    public static void log(String msg) {
        if (DBG)
            Log.d(LOG_TAG, msg);
    }

    public TaskSetWebProxy() {

    }

    /**
     * The same callback goes to executeSoapRequest and to onError in the catch, so it is
     * dereferenced on the failure path.
     */
    public boolean updateTask(final Context context,
                              final ApplicationPreferences appPrefs,
                              final OkHttpClient okHttpClient,
                              Task task,
                              TaskSetWebServiceResult updatedTask,
                              QuatenusWSUtils.onWebServiceResult callback) {

        log(String.format("update task %s : %d # %d",
                task.getDescription(),
                task.getTaskLocalID(),
                task.getTaskID()));
        updatedTask.clear();
        // Built before the try, so the catch can include the address in the error details.
        String url = String.format("%s%s", appPrefs.getUrl(), context.getString(R.string.srv_gti_team_set_soap));
        try {

            TaskUpdateSOAPBuilder soap = new TaskUpdateSOAPBuilder(appPrefs, task);

            log("#############################################################################################################################");

            String rsp = (new QuatenusWSUtils()).executeSoapRequest(
                    context,
                    appPrefs,
                    url,
                    "urn:ISrvGtiTeamSet/UpdateTaskNormalized",  //SoapAction
                    soap,
                    false,
                    callback);

            log(rsp);

            if (rsp != null) {
                List<TaskSetWebServiceResult> result = new ArrayList<TaskSetWebServiceResult>();
                result.clear();
                QuatenusWSUtils.parseXML(rsp, new TaskSetWebServiceResultAdapter(
                        result,
                        new QuatenusEncryptedResult()));

                if (result.size() != 0) {
                    // Only the first parsed result is copied; with a null response or no results,
                    // updatedTask stays cleared and the method still returns true.
                    updatedTask.copy(result.get(0));
                }
            }
            return true;
        } catch (Throwable e) {
            // The details combine the localized message, the task's description and full
            // description, the URL and the exception text, and onError receives the same string.
            updatedTask.setStatus("fail");
            updatedTask.setDetails(
                    context.getResources().getString((R.string.ws_send_error))
                            + "[" + task.getDescription() + "," + task.getFullDescription()
                            + "] (" + url + ") "
                            + e.toString());
            callback.onError(context.getResources().getString((R.string.ws_send_error))
                    + "[" + task.getDescription() + "," + task.getFullDescription()
                    + "] (" + url + ") "
                    + e.toString());
            return false;
        }
    }

    /**
     * Replays a stored SOAP envelope from PendingSynchronization instead of building one; the
     * client argument is typed Object.
     */
    public boolean updatePendingTask(final Context context,
                                     final ApplicationPreferences appPrefs,
                                     final Object okHttpClient,
                                     PendingSynchronization pendingTask,
                                     TaskSetWebServiceResult updatedTask,
                                     QuatenusWSUtils.onWebServiceResult callback) {

        log(String.format("updatePendingTask %s : %d # %d # %d",
                "Pending",
                pendingTask.getWorkId1(),
                pendingTask.getWorkId2(),
                pendingTask.getWorkId3()));

        updatedTask.clear();
        try {

            //perform token change
            String soapEnvelope = pendingTask.getText().replace("#TOKEN_MASK#", appPrefs.getBestToken().getToken());
            // String.replace swaps every occurrence: workId1 fills the task-id mask and workId3
            // fills the task-number mask, while workId2 is only logged.
            soapEnvelope = soapEnvelope.replace("#TASK_ID_MASK#", String.valueOf(pendingTask.getWorkId1()));
            soapEnvelope = soapEnvelope.replace("#TASK_NUMBER_MASK#", String.valueOf(pendingTask.getWorkId3()));

            // When workId1 is positive, the literal operator value 73 becomes 85; for zero or a
            // negative workId1, the envelope keeps 73.
            if (pendingTask.getWorkId1() > 0) {
                soapEnvelope = soapEnvelope.replace("<a:Operator>73</a:Operator>", "<a:Operator>85</a:Operator>");
            }

            // A local subclass that returns the prepared string as the envelope, so
            // executeSoapRequest can take it as a QuatenusSoapHelper; its base is built from
            // ApplicationPreferences.getInstance(), not from the appPrefs argument.
            class MyHelper extends QuatenusSoapHelper {
                private final String soapEnvelope;

                public MyHelper(String soapEnv) {
                    super(ApplicationPreferences.getInstance());
                    this.soapEnvelope = soapEnv;
                }

                @Override
                public String getSoapEnvelope() {
                    return soapEnvelope;
                }
            }

            MyHelper soap = new MyHelper(soapEnvelope);
            String url = String.format("%s%s", appPrefs.getUrl(), context.getString(R.string.srv_gti_team_set_soap));
            NetworkUtils.getOKHttpClient(context, url);
            String rsp = (new QuatenusWSUtils()).executeSoapRequest(
                    context,
                    appPrefs,
                    url,
                    "\"urn:ISrvGtiTeamSet/UpdateTaskNormalized\"", //SoapAction
                    soap,
                    false,
                    callback);

            if (rsp != null) {
                List<TaskSetWebServiceResult> result = new ArrayList<TaskSetWebServiceResult>();
                result.clear();
                QuatenusWSUtils.parseXML(rsp, new TaskSetWebServiceResultAdapter(
                        result,
                        new QuatenusEncryptedResult()));
                if (result.size() != 0) {
                    updatedTask.copy(result.get(0));
                }
            }

            log(rsp);
            return true;
        } catch (Throwable e) {
            // Unlike updateTask, the details and the callback get only the generic send-error
            // message, and the exception text goes to the debug log.
            updatedTask.setStatus("fail");
            updatedTask.setDetails(context.getResources().getString(R.string.ws_send_error));
            log(e.toString());
            callback.onError(context.getResources().getString(R.string.ws_send_error));
            return false;
        }
    }
}
