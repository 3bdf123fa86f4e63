package com.dornevan.userstate.dataobj;

/**
 * The server's answer to a state change (SetUserState): whether it was accepted, the error text
 * when not, and the user's new state as the server recorded it.
 */
public class NewUserStateSendResult extends UserStateInfo {

    private boolean success;
    private String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** Back to the state of a new result: not successful, no message, no state. */
    public void clear() {
        copy(new UserStateInfo());
        success = false;
        errorMessage = null;
    }

    public void copy(NewUserStateSendResult other) {
        super.copy(other);
        success = other.success;
        errorMessage = other.errorMessage;
    }
}
