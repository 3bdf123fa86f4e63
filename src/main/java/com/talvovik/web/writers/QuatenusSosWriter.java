package com.talvovik.web.writers;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.Logger;
import com.dornevan.web.writers.QuatenusEventSender;
import com.talvovik.dal.QuatenusSosInfo;

import java.util.Map;

/**
* Responsible to open a new SOS request and Log Event 
* This class herein calls the {@link QuatenusSosInfo#buildSOSEvent(android.content.Context)} in order to build the SOS message/request contents
* which will be reported 
*/
public class QuatenusSosWriter
{


    /**
     * default constructor 
     * */
    public QuatenusSosWriter()
    {
        super();
    }

    /**
     * Lauches the SOS
     * */
	public void lauchSOS(final Context ctx, final ApplicationPreferences cPref, final QuatenusSosInfo cQSos)
	{
        // Any exception while building or sending the event is only logged; the caller gets no
        // signal whether the SOS request went out.
        try
        {
		    final QuatenusEventSender sender = new QuatenusEventSender(ctx) ;
            // The event properties are rebuilt from cQSos on every call, so each launch reports
            // the current state.
            final Map<String, String> properties = cQSos.buildSOSEvent(ctx);
            sender.sendEvent(cQSos.getImei(), cQSos.getEventNumber(), properties);
        }
        catch(Exception e)
        {
            Logger.Log("Quatenus", "QuatenusSosWriter::launchSOS", e.toString(), e, 2);
        }
	}




}
