/*
 * Exposes the chain_hosts table, which has only the shared columns, as plain DBModel rows through
 * DBAdapter's queries and saves.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DBModel;

/**
 * The host chains table.
 */
public class ChainHostsDBAdapter extends DBAdapter<DBModel> {
    public ChainHostsDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "chain_hosts");
    }

    @Override
    protected DBModel fromCursor(Cursor cursor) {
        return new DBModel(cursor);
    }
}
