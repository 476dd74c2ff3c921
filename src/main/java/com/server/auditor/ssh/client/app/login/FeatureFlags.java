/*
 * Two immutable flags of boxed Boolean type, so either may be null; readers must check for null
 * before unboxing or comparing with true.
 */
package com.server.auditor.ssh.client.app.login;

/**
 * Features the account may see.
 */
public final class FeatureFlags {
    public final Boolean showCreateTeamPromotions;
    public final Boolean showBell;

    public FeatureFlags(Boolean showCreateTeamPromotions, Boolean showBell) {
        this.showCreateTeamPromotions = showCreateTeamPromotions;
        this.showBell = showBell;
    }
}
