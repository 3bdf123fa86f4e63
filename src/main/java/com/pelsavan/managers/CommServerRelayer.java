/*
 * Sends one Event to the communication server as an HTTP request built from its position, UTC
 * time, event number and extra data, and keeps the outcome for getResult. OkHttp sends the request
 * as a GET because no method is set. On success the result is the response text read by
 * QuatenusWSUtils. On any exception the result is the exception text and the method returns false.
 * getResult shows only the most recent call on this instance.
 */
package com.pelsavan.managers;

import android.content.Context;

import com.dornevan.serverdp.interfaces.ICommServerDataProvider;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.system.Logger;
import com.dornevan.system.QuatenusInfo;
import com.dornevan.utils.LocalizedNumber;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.pelsavan.dos.Event;
import com.pelsavan.interfaces.manager.ICommServerRelayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Request;
import okhttp3.Response;

public class CommServerRelayer implements ICommServerRelayer {
    private String result;
    @Override
    public boolean sendEventToCommServer(Event event, Context context) {

        String requeststr = null;
        try {
            String latitude = LocalizedNumber.getInstance().writerFormat(event.getLatitude(), 12);
            String longitude = LocalizedNumber.getInstance().writerFormat(event.getLongitude(), 12);
            Date date = new Date(event.getEventDate());
            // US locale and UTC zone make the time digits plain ASCII and match the tz=UTC
            // parameter. For example, event time 0 gives "1970-01-01T00:00:00".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String stringDate = sdf.format(date);

            // The server URL is followed directly by ":" and the port, then the query. The extra
            // data is added as the last raw query segment with only spaces changed to %20. A null
            // extra data throws and ends in the catch block, returning false.
            requeststr = String.format(Locale.US, "%s%s?id=%s&lat=%s&lon=%s&time=%s&tz=%s&re=%s&%s",
                    ServiceFactory.getInstance().getService(ICommServerDataProvider.class).getServerURL(),
                    ":" + ServiceFactory.getInstance().getService(ICommServerDataProvider.class).getServerPort(),
                    QuatenusInfo.getTelephonyManager(context).getDeviceId(),
                    latitude.replace(',', '.'),
                    longitude.replace(',', '.'),
                    stringDate, "UTC",
                    String.valueOf(event.getEventNumber()),
                    (event.getExtraData().replace(" ", "%20")));
            Request post = new Request.Builder()
                    .url(requeststr)
                    .build();
            // execute blocks the calling thread until the response arrives.
            Response response = NetworkUtils.getOKHttpClient(context, requeststr).newCall(post).execute();
            result=  QuatenusWSUtils.getResponseString(response);
            // true only means that no exception was thrown while building, sending and reading the
            // request.
            return true;
       } catch (Exception ex) {
            // requeststr is null here if the failure happened before the URL was built.
            Logger.Log("CommServerRelayer", "sendEventToCommServer", ex.toString() + "msg: " + requeststr, ex, 4);
            result= ex.toString();
            return false;
        }
    }
    @Override
    public String getResult(){
        return result;
    }
}
