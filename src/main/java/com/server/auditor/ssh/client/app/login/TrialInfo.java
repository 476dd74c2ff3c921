/*
 * Immutable record of the trial; the dates stay strings as received, and nothing here ties
 * isActive to them.
 */
package com.server.auditor.ssh.client.app.login;

/**
 * The account's trial.
 */
public final class TrialInfo {
    public final boolean isActive;
    public final String validUntil;
    public final String createdAt;

    public TrialInfo(boolean isActive, String validUntil, String createdAt) {
        this.isActive = isActive;
        this.validUntil = validUntil;
        this.createdAt = createdAt;
    }
}
