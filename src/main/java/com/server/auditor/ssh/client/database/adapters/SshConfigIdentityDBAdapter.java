package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;

/**
 * Links from SSH configs to identities.
 */
public class SshConfigIdentityDBAdapter extends DBAdapter<SshConfigIdentityDBModel> {
    public SshConfigIdentityDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "ssh_config_identity");
    }

    @Override
    protected SshConfigIdentityDBModel fromCursor(Cursor cursor) {
        return new SshConfigIdentityDBModel(cursor);
    }
}
