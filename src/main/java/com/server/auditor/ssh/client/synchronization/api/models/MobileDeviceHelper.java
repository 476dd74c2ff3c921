/*
 * Builds this device's description afresh on each call, from android.os.Build, the secure settings
 * and the package manager. Only the application context is kept.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.server.auditor.ssh.client.app.TermiusApplication;

/**
 * This device's description for the server, read from the platform.
 */
public class MobileDeviceHelper {
    /**
     * Read once when the helper is built, so the application must already hold its context;
     * getToken and getAppVersion depend on it.
     */
    private final Context context = TermiusApplication.getTermiusAppContext();

    public String getName() {
        // Joins maker and model with one space, so a MANUFACTURER of "Acme" and a MODEL of "X1"
        // give "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getSubName() {
        return Build.DEVICE;
    }

    public String getToken() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getType() {
        return "android";
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package here; on failure the caller gets "" rather than an
            // exception.
            return "";
        }
    }
}
