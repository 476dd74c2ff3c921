package com.server.auditor.ssh.client.models;

/**
 * The user name and password a connection logs in with.
 */
public class Identity {
    private final String username;
    private final String password;

    public Identity(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
