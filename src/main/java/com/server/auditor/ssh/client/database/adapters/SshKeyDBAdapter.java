/*
 * Wraps the ssh_key table, holding only the shared columns, as plain DBModel rows for DBAdapter's
 * lookups and saves.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DBModel;

/**
 * The SSH keys table.
 */
public class SshKeyDBAdapter extends DBAdapter<DBModel> {
    public SshKeyDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "ssh_key");
    }

    @Override
    protected DBModel fromCursor(Cursor cursor) {
        return new DBModel(cursor);
    }
}
