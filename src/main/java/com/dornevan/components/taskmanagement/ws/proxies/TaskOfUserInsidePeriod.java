/*
 * Posts a JSON request to the GetTasksOfUser service and returns a map from task id to that task's
 * last action and its date. The two public methods differ only in which dates they pass, with -1
 * for the rest, and getTasks chooses the request body by whether lastRequestDate is zero or more.
 * The response is read only on HTTP 200 and only when it does not look like XML. Caught network,
 * URL and JSON errors are reported to the logger, and the map is returned with whatever entries it
 * held by then, possibly none.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.TaskAction;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.system.QuatenusSystem;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskOfUserInsidePeriod {

    /**
     * Used only to report errors, and dereferenced without a null check in every error path.
     */
    QMXDBLog logger;

    public TaskOfUserInsidePeriod(QMXDBLog logger)
    {
        this.logger = logger;
    }

    //Returns a mapping of TaskID to the last action since the indicated date
    public Map<Integer, TaskAction> getTasksFromDate(Context context, int companyID,long lastRequestDate)
    {
        // Passing -1 for both period dates means the body carries lastRequestDate, but only when
        // it is zero or more; a negative value falls into the period branch with -1 start and
        // finish.
        return getTasks(context, companyID, -1, -1, lastRequestDate);
    }

    //Returns a mapping of TaskID to the last action in the indicated time period
    public Map<Integer, TaskAction> getTasksInsidePeriod(Context context,int companyID,long startDate, long endDate)
    {
        // lastRequestDate -1 always sends the startDate and finishDate branch.
        return getTasks(context, companyID, startDate, endDate, -1);
    }

    /**
     * Opens a fresh HttpURLConnection on each call and disconnects it in the finally block on
     * every path.
     */
    private Map<Integer, TaskAction> getTasks(Context context, int companyID,long startDate, long endDate, long lastRequestDate){
        Map<Integer, TaskAction> Tasks = new HashMap<Integer, TaskAction>();

        URL url;
        HttpURLConnection connection = null;

        StringBuilder rspfinal = new StringBuilder();

        TeamEditionPreferences prefs = TeamEditionPreferences.getInstance(context);
        // The address is the preferences URL plus the fixed JSON service path.
        String sURL = String.format("%s%s", prefs.getAppPreferences().getUrl(), "/Quatenus10/QDats/SrvTeamGet.svc/json/GetTasksOfUser");

        try{
            url = new URL(sURL);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000); //10segundos
            // A 40-second read limit, four times the connect limit; a timeout surfaces as an
            // IOException and is handled by the catch below.
            connection.setReadTimeout(40000);
            connection.setRequestProperty("Content-Type", "application/json");

            connection.connect();

            JSONObject post = new JSONObject();

            post.put("companyId", companyID);

            if(lastRequestDate >= 0){
                //Task actions from date to today
                post.put("lastRequestDate", String.valueOf(lastRequestDate));
            }else{
                //Task actions in period
                post.put("startDate", String.valueOf(startDate));
                post.put("finishDate", String.valueOf(endDate));
            }



            String timeZoneInfo = "UTC";
            post.put("timeZoneInfo", timeZoneInfo);
            String cultureInfo = QuatenusSystem.getCultureInfo();
            post.put("cultureInfo", cultureInfo);
            // The token comes from the preferences' best token and is sent in the JSON body, not
            // as a header.
            String token= prefs.getAppPreferences().getBestToken().getToken();
            post.put("token", token);

            // No charset is given, so the body is written in the platform default charset.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(post.toString());
            writer.close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                BufferedReader rd = new BufferedReader( new InputStreamReader(connection.getInputStream(),"utf-8"));

                String line;
                while ((line = rd.readLine()) != null)
                {
                    // Lines are rejoined with "\n", so the text handed to the JSON parser keeps
                    // its line breaks.
                    rspfinal.append(line+"\n");
                }
                rd.close();
                System.out.println(""+rspfinal.toString());
                String trimmed = rspfinal.toString().trim();
                // Parsing is skipped when the trimmed body is empty or both starts with '<' and
                // ends with '>', leaving the map empty.
                if (trimmed.length()>0 && ((trimmed.charAt(0)!='<')||(trimmed.charAt(trimmed.length()-1)!='>'))) {
                JSONObject json = new JSONObject(rspfinal.toString());
                // The payload sits under the "d" key; if it is missing, getJSONObject throws
                // JSONException, which is caught below.
                json = json.getJSONObject("d");

                if (json != null) {
                    // Three parallel arrays are read by the same index, and the loop length comes
                    // from ActionDate; a shorter TaskId or LastAction array throws JSONException.
                    JSONArray ActionDate = json.getJSONArray("ActionDate");
                    JSONArray LastAction = json.getJSONArray("LastAction");
                    JSONArray TaskId = json.getJSONArray("TaskId");

                    for (int i = 0; i < ActionDate.length(); i++) {
                        // Only the first character of the LastAction string is kept, and a
                        // repeated TaskId overwrites the earlier entry, so the higher index wins.
                        Tasks.put(TaskId.getInt(i), new TaskAction(LastAction.getString(i).charAt(0), ActionDate.getLong(i)));
                    }
                }
                }
            }
            else{
                //irregular response code
                this.logger.reportError(connection.getResponseMessage());
                System.out.println(""+ connection.getResponseMessage());
            }
        }
        catch (MalformedURLException e) {
            // Each catch logs the map's current contents; a JSON failure partway through the loop
            // returns the entries added before it.
            this.logger.reportError(Tasks.toString());
            e.printStackTrace();
        }
        catch (IOException e) {
            this.logger.reportError(Tasks.toString());
            e.printStackTrace();
        }catch (JSONException e) {
            this.logger.reportError(Tasks.toString());
            e.printStackTrace();
        } finally
        {
            if (connection != null){
                connection.disconnect();
            }
        }
        return Tasks;
    }
}
