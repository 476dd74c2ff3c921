package com.server.auditor.ssh.client.utils.saving;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The checks a group editor runs before it saves a group through shareGroup.
 */
public final class GroupSaver {
    private GroupSaver() {
    }

    /**
     * Joins an edited group with its stored record: the server id and sync stamp, and the config
     * records that the edited SSH and Telnet settings update in place. A config the editor
     * leaves out is taken off the group.
     */
    public static void prepareGroup(GroupDBAdapter groupDBAdapter, GroupDBModel group, Function0<Unit> onPrepared) {
        GroupDBModel stored = groupDBAdapter.getItemByLocalId(group.getIdInDatabase());
        if (stored != null) {
            group.setIdOnServer(stored.getIdOnServer());
            group.setUpdatedAt(stored.getUpdatedAt());
            if (group.getSshProperties() != null) {
                group.setSshConfigId(stored.getSshConfigId());
            }
            if (group.getTelnetProperties() != null) {
                group.setTelnetConfigId(stored.getTelnetConfigId());
            }
        }
        onPrepared.invoke();
    }

    /**
     * Answers true when the stored group is shared, the account is no longer in a team, and
     * hosts are in the group.
     */
    public static void checkHostsAssignedToRemovedTeam(GroupDBModel group, Function1<Boolean, Unit> onChecked) {
        GroupDBModel stored = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(group.getIdInDatabase());
        onChecked.invoke(stored != null && stored.isShared() && !TermiusStorage.getInstance().isUserInTeam()
                && !SAFactory.getInstance().getHostDBAdapter().getItemsListByGroupId(group.getIdInDatabase()).isEmpty());
    }

    /**
     * True when the save would turn a stored group's sharing on or off.
     */
    public static boolean requiresSharingConfirmation(GroupDBAdapter groupDBAdapter, GroupDBModel group) {
        GroupDBModel stored = groupDBAdapter.getItemByLocalId(group.getIdInDatabase());
        return stored != null && stored.isShared() != group.isShared();
    }
}
