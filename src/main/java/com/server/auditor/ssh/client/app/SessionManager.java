package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

/**
 * The signed-in account's standing: its team role and plan as mirrored into the main settings,
 * and whether local changes still wait for a sync.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return TermiusStorage.getInstance().getPreferences();
    }

    public boolean isTeamOwner() {
        return preferences().getBoolean("key_is_team_owner", false);
    }

    /**
     * Only a team's owner may move items into the team or change its shared items.
     */
    public boolean isAbleToTransferToTeam() {
        return TermiusStorage.getInstance().isUserInTeam() && isTeamOwner();
    }

    /**
     * A team on its trial: a team plan whose members are trial users.
     */
    public boolean isTeamTrial() {
        return "Team".equals(TermiusStorage.getInstance().getPlanType())
                && "Trial".equals(preferences().getString("key_account_user_type", ""));
    }

    public boolean hasUnsyncedData() {
        return SAFactory.getInstance().getGroupDBAdapter().hasUnsyncedItems()
                || SAFactory.getInstance().getHostDBAdapter().hasUnsyncedItems();
    }
}
