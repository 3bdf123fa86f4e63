package com.dornevan.web.dal;

/**
 * The server's answer to a password recovery request: whether a new password was issued, and the
 * message to show the user either way.
 */
public class RecoverPasswordForMobileAppResponse {

    private boolean success;
    private String message = "";

    public RecoverPasswordForMobileAppResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Text for the user; never null. */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    @Override
    public String toString() {
        return (success ? "OK: " : "Failed: ") + message;
    }
}
