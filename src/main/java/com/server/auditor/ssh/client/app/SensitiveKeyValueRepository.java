/*
 * Gives typed reads of one SharedPreferences file, each returning the caller's default when the
 * key is absent, and hands out that file's editor for writes. TermiusStorage builds two of these:
 * one over the main settings and one over the encrypted store's own preference file.
 */
package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

/**
 * A key-value repository over one of the app's preference files.
 */
public class SensitiveKeyValueRepository {
    private final SharedPreferences preferences;

    public SensitiveKeyValueRepository(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * A change takes effect only once the caller applies or commits the returned editor.
     */
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
