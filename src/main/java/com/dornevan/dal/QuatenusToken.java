package com.dornevan.dal;

/**
 * Authentication token issued by the server for a user. Web service calls send the token string
 * instead of the user name and password. A failed request leaves the token empty and sets the
 * error message.
 */
public class QuatenusToken {

    private String token = "";
    private int userId = -1;
    private String errorMessage = "";

    public QuatenusToken() {
    }

    public QuatenusToken(String token, int userId) {
        setToken(token);
        this.userId = userId;
    }

    /** Never null; an empty string when no token was obtained. */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * A token is usable once the server returned a non-blank token string. Expiry is not known
     * locally; the server rejects an expired token and the caller then reads a new one.
     */
    public boolean isValid() {
        return token.trim().length() > 0;
    }
}
