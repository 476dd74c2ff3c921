/*
 * Immutable record of the student plan; the dates stay strings as received, and nothing here
 * checks that isActive agrees with validUntil.
 */
package com.server.auditor.ssh.client.app.login;

/**
 * The account's student plan.
 */
public final class StudentInfo {
    public final boolean isActive;
    public final String validUntil;
    public final String createdAt;
    public final String login;

    public StudentInfo(boolean isActive, String validUntil, String createdAt, String login) {
        this.isActive = isActive;
        this.validUntil = validUntil;
        this.createdAt = createdAt;
        this.login = login;
    }
}
