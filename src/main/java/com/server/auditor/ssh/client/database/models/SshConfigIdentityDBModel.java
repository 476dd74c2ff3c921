/*
 * Holds the pair of local ids, SSH config and identity, that one link row stores, and moves them
 * between a Cursor row and ContentValues on top of the shared DBModel columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Links an SSH config to the identity it uses.
 */
public class SshConfigIdentityDBModel extends DBModel {
    private Long sshConfigId;
    private Long identityId;

    public SshConfigIdentityDBModel(Long sshConfigId, Long identityId) {
        this.sshConfigId = sshConfigId;
        this.identityId = identityId;
    }

    public SshConfigIdentityDBModel(Cursor cursor) {
        super(cursor);
        // Either id may be NULL in the row and then stays null here.
        sshConfigId = getLong(cursor, "ssh_config_id");
        identityId = getLong(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("ssh_config_id", sshConfigId);
        values.put("identity_id", identityId);
        return values;
    }

    public Long getIdentityId() {
        return identityId;
    }
}
