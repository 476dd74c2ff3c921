/*
 * Exposes pf_rules rows, which carry only the shared id and sync columns, as plain DBModel objects
 * through DBAdapter.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DBModel;

/**
 * The port-forwarding rules table.
 */
public class PFRulesDBAdapter extends DBAdapter<DBModel> {
    public PFRulesDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "pf_rules");
    }

    @Override
    protected DBModel fromCursor(Cursor cursor) {
        return new DBModel(cursor);
    }
}
