package com.server.auditor.ssh.client.utils;

/**
 * Features this build offers. Sharing with a team is available.
 */
public class FeatureFlags {
    public boolean isSharingAvailable() {
        return true;
    }
}
