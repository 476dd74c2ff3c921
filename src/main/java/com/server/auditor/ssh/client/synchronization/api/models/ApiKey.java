package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;

/**
 * The account's API key: the user name and key the server knows the device by, and the Base64
 * salts that the account's encryption keys are derived with.
 */
public class ApiKey {
    private String username;
    private String key;
    @SerializedName("salt")
    private String base64Salt;
    @SerializedName("hmac_salt")
    private String base64HMacSalt;
    @SerializedName("personal_key_set")
    private String personalKeySet;
    /** The records the server saved anew with a password recovery, each with its "updated_at". */
    @SerializedName("terminal_objects")
    private BulkModelFullData terminalObjects;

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

    public BulkModelFullData getTerminalObjects() {
        return terminalObjects;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setBase64Salt(String base64Salt) {
        this.base64Salt = base64Salt;
    }

    public void setBase64HmacSalt(String base64HMacSalt) {
        this.base64HMacSalt = base64HMacSalt;
    }

    public void setPersonalKeySet(String personalKeySet) {
        this.personalKeySet = personalKeySet;
    }
}
