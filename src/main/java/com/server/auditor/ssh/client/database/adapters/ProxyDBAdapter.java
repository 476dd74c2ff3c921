/*
 * Wraps the proxy table, holding only the shared columns, as plain DBModel rows for DBAdapter's
 * lookups and saves.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DBModel;

/**
 * The proxies table.
 */
public class ProxyDBAdapter extends DBAdapter<DBModel> {
    public ProxyDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "proxy");
    }

    @Override
    protected DBModel fromCursor(Cursor cursor) {
        return new DBModel(cursor);
    }
}
