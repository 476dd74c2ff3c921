/*
 * Gives the "tag_host" link table the shared DBAdapter operations and reads each row back as a
 * plain DBModel, so only the id and sync columns reach the object.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DBModel;

/**
 * Links from tags to hosts.
 */
public class TagHostDBAdapter extends DBAdapter<DBModel> {
    public TagHostDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "tag_host");
    }

    @Override
    protected DBModel fromCursor(Cursor cursor) {
        return new DBModel(cursor);
    }
}
