/*
 * Wraps the snippet_host table, holding only the shared columns, as plain DBModel rows for
 * DBAdapter's lookups, saves and sync queries.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DBModel;

/**
 * Links from snippets to hosts.
 */
public class SnippetHostDBAdapter extends DBAdapter<DBModel> {
    public SnippetHostDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "snippet_host");
    }

    @Override
    protected DBModel fromCursor(Cursor cursor) {
        return new DBModel(cursor);
    }
}
