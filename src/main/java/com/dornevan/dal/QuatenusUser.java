package com.dornevan.dal;

/**
 * A user of the server as listed by the user query: id, login, display name and e-mail.
 */
public class QuatenusUser {

    private int userId;
    private String login;
    private String name;
    private String email;

    public QuatenusUser() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /** The name shown for the user. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return name + " (" + userId + ")";
    }
}
