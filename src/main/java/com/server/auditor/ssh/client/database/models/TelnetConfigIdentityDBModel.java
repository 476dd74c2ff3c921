/*
 * Holds the local ids of a Telnet config and of the identity it uses, read from and written to one
 * link row beside the shared DBModel columns. TelnetConfigIdentityDBAdapter finds it by the config
 * id.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Links a Telnet config to the identity it uses.
 */
public class TelnetConfigIdentityDBModel extends DBModel {
    private Long telnetConfigId;
    private Long identityId;

    public TelnetConfigIdentityDBModel(Long telnetConfigId, Long identityId) {
        this.telnetConfigId = telnetConfigId;
        this.identityId = identityId;
    }

    public TelnetConfigIdentityDBModel(Cursor cursor) {
        super(cursor);
        telnetConfigId = getLong(cursor, "telnet_config_id");
        identityId = getLong(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("telnet_config_id", telnetConfigId);
        values.put("identity_id", identityId);
        return values;
    }

    /**
     * May be null when the row's identity_id is NULL.
     */
    public Long getIdentityId() {
        return identityId;
    }
}
