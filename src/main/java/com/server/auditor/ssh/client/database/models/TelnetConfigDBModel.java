/*
 * Keeps a Telnet port as its only own column. The port is taken from TelnetProperties or a stored
 * row and given back as a new TelnetProperties by convertToTelnetConfig.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * The stored Telnet settings of a group or host. The identity is linked through
 * TelnetConfigIdentityDBModel.
 */
public class TelnetConfigDBModel extends DBModel {
    private Integer port;

    public TelnetConfigDBModel(TelnetProperties telnetProperties) {
        // A null telnetProperties throws NullPointerException here; only its port is copied.
        port = telnetProperties.getPort();
    }

    public TelnetConfigDBModel(Cursor cursor) {
        super(cursor);
        Long value = getLong(cursor, "port");
        port = value == null ? null : value.intValue();
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("port", port);
        return values;
    }

    public TelnetProperties convertToTelnetConfig() {
        TelnetProperties telnetProperties = new TelnetProperties();
        // Only the port is set on the new object; any other setting keeps the default of
        // TelnetProperties.
        telnetProperties.setPort(port);
        return telnetProperties;
    }
}
