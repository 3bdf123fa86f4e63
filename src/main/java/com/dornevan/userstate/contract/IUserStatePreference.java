package com.dornevan.userstate.contract;

/**
 * What the user state module needs from the application's preferences: where the server is, who
 * is signed in and how often the user states are refreshed.
 */
public interface IUserStatePreference {

    /** Id of the signed-in user; 0 when nobody is signed in. */
    int getUserId();

    /** Base URL of the web server. */
    String getUrl();

    String getUserName();

    String getPassword();

    /** Token sent with the web service calls; empty when there is none. */
    String getToken();

    /** Refresh interval of the user state widget. */
    int getRefreshInterval();
}
