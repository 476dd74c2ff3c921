package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * The device record sent to the server.
 */
public class MobileDevice {
    @SerializedName("name")
    private String name;
    @SerializedName("sub_name")
    private String subName;
    @SerializedName("token")
    private String token;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("mobile_type")
    private String mobileType;
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("active")
    private boolean active;
    @SerializedName("push_token")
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
