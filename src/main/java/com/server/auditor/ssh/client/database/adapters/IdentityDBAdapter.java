/*
 * Maps rows of the identity table, the shared columns plus username and password, to
 * IdentityDBModel; lookups, saves and the sync-state queries all come from DBAdapter.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;

/**
 * The identities table.
 */
public class IdentityDBAdapter extends DBAdapter<IdentityDBModel> {
    public IdentityDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "identity");
    }

    @Override
    protected IdentityDBModel fromCursor(Cursor cursor) {
        return new IdentityDBModel(cursor);
    }
}
