package com.server.auditor.ssh.client.app;

/**
 * The look settings: the colour scheme is 0 (blue, the default) or 1 (green).
 */
public class SettingsStorage {
    private static final SettingsStorage instance = new SettingsStorage();

    public static SettingsStorage getInstance() {
        return instance;
    }

    public int getColorScheme() {
        return TermiusStorage.getInstance().getPreferences().getInt("color_scheme", 0);
    }
}
