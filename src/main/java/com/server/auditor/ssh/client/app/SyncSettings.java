package com.server.auditor.ssh.client.app;

/**
 * The sync settings, kept in the main settings file.
 */
public class SyncSettings {
    private final SensitiveKeyValueRepository repository;

    SyncSettings(SensitiveKeyValueRepository repository) {
        this.repository = repository;
    }

    public void setSyncMode(String mode) {
        repository.edit().putString("sync_mode", mode).apply();
    }
}
