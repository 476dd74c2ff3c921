/*
 * Reads and writes the known_hosts table, which has only the shared columns, as plain DBModel rows
 * ordered by _id, via DBAdapter.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DBModel;

/**
 * The known host keys table.
 */
public class KnownHostsDBAdapter extends DBAdapter<DBModel> {
    public KnownHostsDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "known_hosts");
    }

    @Override
    protected DBModel fromCursor(Cursor cursor) {
        return new DBModel(cursor);
    }
}
