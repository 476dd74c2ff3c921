/*
 * Wraps the snippet table, holding only the shared columns, as plain DBModel rows for DBAdapter's
 * lookups, saves and sync queries.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DBModel;

/**
 * The snippets table.
 */
public class SnippetDBAdapter extends DBAdapter<DBModel> {
    public SnippetDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "snippet");
    }

    @Override
    protected DBModel fromCursor(Cursor cursor) {
        return new DBModel(cursor);
    }
}
