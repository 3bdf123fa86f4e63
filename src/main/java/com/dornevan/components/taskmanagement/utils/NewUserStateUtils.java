/*
 * Builds a UserStateInfo from a user's new state, the state and macro state descriptions, a user
 * name and the company id held in ApplicationPreferences.
 */
package com.dornevan.components.taskmanagement.utils;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.userstate.dataobj.MacroUserState;
import com.dornevan.userstate.dataobj.NewUserState;
import com.dornevan.userstate.dataobj.UserState;
import com.dornevan.userstate.dataobj.UserStateInfo;

public class NewUserStateUtils {
    public static UserStateInfo createInfoFromNewUserState(NewUserState userState, UserState userStateDesc,
                                                           MacroUserState macroUserStateDesc, String userName) {
        UserStateInfo info = new UserStateInfo();
        // Any exception while copying, such as a NullPointerException from a null argument, makes
        // the method return null rather than a half-filled info.
        try {
            info.setUserStateAction(userStateDesc.getStateAction());
            info.setUserStateCode(userStateDesc.getStateCode());
            info.setUserStateDescription(userStateDesc.getStateDescription());
            info.setUserMacroStateColor(macroUserStateDesc.getMacroStateColor());
            info.setUserMacroStateDescription(macroUserStateDesc.getMacroStateDescription());
            info.setCompanyId(ApplicationPreferences.getInstance().getCompanyId());
            info.setUserId(userState.getUserId());
            info.setUserName(userName);
            info.setUserStateConfigurationId(userState.getUserStateConfigurationId());
            info.setUserStateUTCDateEpoch(userState.getUserStateStartDateEpoch());
            info.setNotes(userState.getNotes());
            // Location and sync date are not taken from any input; both are always set to -1.
            info.setLocationId(-1L);
            info.setSyncDate(-1L);
        } catch (Exception e) {
            return null;
        }
        return info;
    }
}
