package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

/**
 * The groups table.
 */
public class GroupDBAdapter extends DBAdapter<GroupDBModel> {
    public GroupDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "groups");
    }

    @Override
    protected GroupDBModel fromCursor(Cursor cursor) {
        return new GroupDBModel(cursor);
    }
}
