/*
 * Keeps only a port as its own column. The port is filled from SshProperties or from a stored row
 * and turned back into SshProperties by convertToSshConfig.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * The stored SSH settings of a group or host. The identity is linked through
 * SshConfigIdentityDBModel.
 */
public class SshConfigDBModel extends DBModel {
    private Integer port;

    public SshConfigDBModel(SshProperties sshProperties) {
        port = sshProperties.getPort();
    }

    public SshConfigDBModel(Cursor cursor) {
        super(cursor);
        Long value = getLong(cursor, "port");
        // The port is read as a long and narrowed: a NULL stays null, and a value past the int
        // range wraps, so 4294967318 becomes 22.
        port = value == null ? null : value.intValue();
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("port", port);
        return values;
    }

    public SshProperties convertToSshConfig() {
        SshProperties sshProperties = new SshProperties();
        sshProperties.setPort(port);
        return sshProperties;
    }
}
