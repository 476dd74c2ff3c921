/*
 * Exposes port_knocking rows, which carry only the shared id and sync columns, as plain DBModel
 * objects; all queries and saves come from DBAdapter.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DBModel;

/**
 * The port-knocking sequences table.
 */
public class PortKnockingDBAdapter extends DBAdapter<DBModel> {
    public PortKnockingDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "port_knocking");
    }

    @Override
    protected DBModel fromCursor(Cursor cursor) {
        return new DBModel(cursor);
    }
}
