package com.server.auditor.ssh.client.utils;

/**
 * Feature switches of this build: the new sharing model and the team trial offered when a free
 * user shares a group are both on.
 */
public class FeatureToggles {
    public boolean isNewSharingEnabled() {
        return true;
    }

    public boolean isTeamTrialViaSharingEnabled() {
        return true;
    }
}
