package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * The account's API key: the user name and key the server knows the device by, and the Base64
 * salts that the account's encryption keys are derived with.
 */
public class ApiKey {
    private String username;
    private String key;
    private String base64Salt;
    private String base64HMacSalt;

    public ApiKey(String username, String key, String base64Salt, String base64HMacSalt) {
        this.username = username;
        this.key = key;
        this.base64Salt = base64Salt;
        this.base64HMacSalt = base64HMacSalt;
    }

    public String getUsername() {
        return username;
    }

    public String getKey() {
        return key;
    }

    public String getBase64Salt() {
        return base64Salt;
    }

    public String getBase64HMacSalt() {
        return base64HMacSalt;
    }
}
