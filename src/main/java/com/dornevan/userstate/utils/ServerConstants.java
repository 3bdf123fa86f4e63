package com.dornevan.userstate.utils;

/**
 * Paths of the user state services, appended to the server URL.
 */
public final class ServerConstants {

    /** User state configurations of companies. */
    public static final String srv_user_state_get = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetUserStateConfigurations";

    /** Macro user states. */
    public static final String srv_macro_user_state_get = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetMacroUserStates";

    private ServerConstants() {
    }
}
