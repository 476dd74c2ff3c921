/*
 * A plain holder whose fields start null, or false for active, until their setters run. The six
 * strings name, subName, token, osVersion, mobileType and appVersion line up one for one with
 * MobileDeviceHelper's getters, with getType matching mobileType; pushToken and active have no
 * counterpart there.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * The device record the login sends to the server.
 */
public class MobileDevice {
    private String name;
    private String subName;
    private String token;
    private String osVersion;
    private String mobileType;
    private String appVersion;
    /**
     * Has a setter but no getter here, as mobileType does.
     */
    private boolean active;
    /**
     * Stays null unless setPushToken is called.
     */
    private String pushToken;

    public void setName(String name) {
        this.name = name;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public String getToken() {
        return token;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPushToken() {
        return pushToken;
    }
}
