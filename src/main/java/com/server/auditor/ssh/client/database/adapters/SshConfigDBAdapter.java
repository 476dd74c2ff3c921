/*
 * Maps ssh_config rows, the shared columns plus a port, to SshConfigDBModel; every query and save
 * goes through DBAdapter.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SshConfigDBModel;

/**
 * The SSH configs of groups and hosts.
 */
public class SshConfigDBAdapter extends DBAdapter<SshConfigDBModel> {
    public SshConfigDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "ssh_config");
    }

    @Override
    protected SshConfigDBModel fromCursor(Cursor cursor) {
        return new SshConfigDBModel(cursor);
    }
}
