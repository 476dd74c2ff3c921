/*
 * Maps groups rows to GroupDBModel and adds two lookups, every group and the children of one
 * parent, both ordered by _id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

/**
 * The groups table.
 */
public class GroupDBAdapter extends DBAdapter<GroupDBModel> {
    public GroupDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "groups");
    }

    public List<GroupDBModel> getItemList() {
        return getItemList(null);
    }

    /** The groups directly inside the given group. */
    public List<GroupDBModel> getItemsListByGroupId(long parentGroupId) {
        // Rows whose parent_group_id is NULL never match = ?, whatever id is passed.
        return getItemList("parent_group_id = ?", String.valueOf(parentGroupId));
    }

    @Override
    protected GroupDBModel fromCursor(Cursor cursor) {
        return new GroupDBModel(cursor);
    }
}
