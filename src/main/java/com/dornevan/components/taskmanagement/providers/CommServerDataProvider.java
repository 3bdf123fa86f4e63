/*
 * Supplies the communication server address and port to ICommServerDataProvider callers, reading
 * both from the ApplicationPreferences singleton on each call and storing nothing itself.
 */
package com.dornevan.components.taskmanagement.providers;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.serverdp.interfaces.ICommServerDataProvider;

public class CommServerDataProvider implements ICommServerDataProvider {


    @Override
    public String getServerURL(){
        return ApplicationPreferences.getInstance().getUrlCommunicationServer();
    }

    @Override
    public String getServerPort() {
        return ApplicationPreferences.getInstance().getCommunicationPort();
    }

}
