/*
 * Immutable record of the subscription a login returns; the constructor copies each argument
 * unchanged into the public final field of the same name.
 */
package com.server.auditor.ssh.client.app.login;

/**
 * The account's subscription.
 */
public final class SubscriptionInfo {
    public final String validUntil;
    public final String createdAt;
    public final String updatedAt;
    /**
     * The time the server sent with the record, a string like the other timestamps and never
     * parsed here.
     */
    public final String now;
    public final String platform;
    public final String verbosePlanName;
    /**
     * These four flags are independent, and the constructor accepts any combination of them.
     */
    public final boolean refunded;
    public final boolean autoRenew;
    public final boolean revokable;
    public final boolean cancelable;
    public final AccountPeriod currentPeriod;

    public SubscriptionInfo(
            String validUntil, String createdAt, String updatedAt, String now, String platform,
            String verbosePlanName, boolean refunded, boolean autoRenew, boolean revokable,
            boolean cancelable, AccountPeriod currentPeriod) {
        this.validUntil = validUntil;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.now = now;
        this.platform = platform;
        this.verbosePlanName = verbosePlanName;
        this.refunded = refunded;
        this.autoRenew = autoRenew;
        this.revokable = revokable;
        this.cancelable = cancelable;
        this.currentPeriod = currentPeriod;
    }
}
