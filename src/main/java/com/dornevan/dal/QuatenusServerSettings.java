package com.dornevan.dal;

/**
 * Settings the web server gives to the app: the communication server that receives the device
 * events, as a URL without port (e.g. "http://host") and its port number. Filled by
 * QuatenusWSReader.loadServerSettings; both stay empty when they could not be read.
 */
public class QuatenusServerSettings {

    private String quatenusPrimaryCommServer = "";
    private String quatenusPrimaryCommServerPortNumber = "";

    public QuatenusServerSettings() {
    }

    public String getQuatenusPrimaryCommServer() {
        return quatenusPrimaryCommServer;
    }

    public void setQuatenusPrimaryCommServer(String quatenusPrimaryCommServer) {
        this.quatenusPrimaryCommServer = quatenusPrimaryCommServer == null ? "" : quatenusPrimaryCommServer;
    }

    public String getQuatenusPrimaryCommServerPortNumber() {
        return quatenusPrimaryCommServerPortNumber;
    }

    public void setQuatenusPrimaryCommServerPortNumber(String quatenusPrimaryCommServerPortNumber) {
        this.quatenusPrimaryCommServerPortNumber =
                quatenusPrimaryCommServerPortNumber == null ? "" : quatenusPrimaryCommServerPortNumber;
    }
}
