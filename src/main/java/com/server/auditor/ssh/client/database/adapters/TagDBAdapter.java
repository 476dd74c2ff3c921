package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * The tags table.
 */
public class TagDBAdapter extends DBAdapter<TagDBModel> {
    public TagDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "tags");
    }

    @Override
    protected TagDBModel fromCursor(Cursor cursor) {
        return new TagDBModel(cursor);
    }
}
