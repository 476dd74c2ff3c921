/*
 * Immutable record of the team a login returns; LoginRepository.saveLogin stores its name, owner
 * and isOwner.
 */
package com.server.auditor.ssh.client.app.login;

import java.util.List;

/**
 * The account's team; encryptionVersion is "v3" or "v5".
 */
public final class TeamInfo {
    public final int id;
    public final String owner;
    public final String ownerName;
    public final boolean isOwner;
    /**
     * Kept as given; nothing here checks that membersCount fits within slotsCount.
     */
    public final int membersCount;
    public final int slotsCount;
    public final String name;
    public final List<String> permissions;
    public final String encryptionVersion;

    public TeamInfo(
            int id, String owner, String ownerName, boolean isOwner, int membersCount,
            int slotsCount, String name, List<String> permissions, String encryptionVersion) {
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        this.isOwner = isOwner;
        this.membersCount = membersCount;
        this.slotsCount = slotsCount;
        this.name = name;
        // The list reference is stored as passed, not copied, so changes the caller makes to that
        // list show through permissions.
        this.permissions = permissions;
        this.encryptionVersion = encryptionVersion;
    }
}
