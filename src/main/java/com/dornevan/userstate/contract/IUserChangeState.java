package com.dornevan.userstate.contract;

import com.dornevan.userstate.dataobj.UserStateInfo;

/**
 * Starts the change of the user's state (opens the application's state chooser). Registered in
 * ServiceFactory under this interface.
 */
public interface IUserChangeState {

    /**
     * @param userState the user's current state, may be null
     * @param type      how the change was started, handed on to the chooser
     */
    void onStartUserStateChange(UserStateInfo userState, int type);
}
