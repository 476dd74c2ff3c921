/*
 * Immutable holder for the account data a login returns: the constructor copies each argument
 * unchanged into the public final field of the same name, and readers use the fields directly.
 */
package com.server.auditor.ssh.client.app.login;

/**
 * The account's data.
 */
public final class AccountInfo {
    public final int id;
    /**
     * Boxed, so unlike id it may be null.
     */
    public final Integer userId;
    public final boolean isEmailConfirmed;
    public final boolean needToUpdateSubscription;
    /**
     * LoginRepository.saveLogin stores proMode, planType, userType, fullName and twoFactorAuth; it
     * does not store the other fields.
     */
    public final boolean proMode;
    public final boolean twoFactorAuth;
    public final boolean team;
    /**
     * Object fields may be null, because the constructor checks none of them.
     */
    public final EncryptionInfo encryption;
    public final FeatureFlags featureFlags;
    public final String expiredScreenType;
    /**
     * Timestamps stay strings as received; nothing here parses or compares them.
     */
    public final String updatedAt;
    public final String registeredAt;
    public final String now;
    public final String planType;
    public final String userType;
    public final String countryCode;
    public final AccountPeriod currentPeriod;
    public final String fullName;
    public final String company;
    public final String address;
    public final String teamDisplayName;

    /**
     * Argument order matters: most neighbouring parameters share a type, so swapping two String or
     * boolean arguments compiles and silently fills the wrong field.
     */
    public AccountInfo(
            int id, Integer userId, boolean isEmailConfirmed, boolean needToUpdateSubscription,
            boolean proMode, boolean twoFactorAuth, boolean team, EncryptionInfo encryption,
            FeatureFlags featureFlags, String expiredScreenType, String updatedAt,
            String registeredAt, String now, String planType, String userType, String countryCode,
            AccountPeriod currentPeriod, String fullName, String company, String address,
            String teamDisplayName) {
        this.id = id;
        this.userId = userId;
        this.isEmailConfirmed = isEmailConfirmed;
        this.needToUpdateSubscription = needToUpdateSubscription;
        this.proMode = proMode;
        this.twoFactorAuth = twoFactorAuth;
        this.team = team;
        this.encryption = encryption;
        this.featureFlags = featureFlags;
        this.expiredScreenType = expiredScreenType;
        this.updatedAt = updatedAt;
        this.registeredAt = registeredAt;
        this.now = now;
        this.planType = planType;
        this.userType = userType;
        this.countryCode = countryCode;
        this.currentPeriod = currentPeriod;
        this.fullName = fullName;
        this.company = company;
        this.address = address;
        this.teamDisplayName = teamDisplayName;
    }
}
