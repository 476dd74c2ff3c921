/*
 * Gives the "telnet_config" table the shared DBAdapter operations; fromCursor turns each row into
 * a TelnetConfigDBModel, which reads the common columns and the port.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TelnetConfigDBModel;

/**
 * The Telnet configs of groups and hosts.
 */
public class TelnetConfigDBAdapter extends DBAdapter<TelnetConfigDBModel> {
    public TelnetConfigDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "telnet_config");
    }

    @Override
    protected TelnetConfigDBModel fromCursor(Cursor cursor) {
        return new TelnetConfigDBModel(cursor);
    }
}
