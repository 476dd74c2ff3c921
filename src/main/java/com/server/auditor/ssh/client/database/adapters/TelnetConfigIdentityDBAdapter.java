package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;

/**
 * Links from Telnet configs to identities.
 */
public class TelnetConfigIdentityDBAdapter extends DBAdapter<TelnetConfigIdentityDBModel> {
    public TelnetConfigIdentityDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "telnet_config_identity");
    }

    @Override
    protected TelnetConfigIdentityDBModel fromCursor(Cursor cursor) {
        return new TelnetConfigIdentityDBModel(cursor);
    }
}
