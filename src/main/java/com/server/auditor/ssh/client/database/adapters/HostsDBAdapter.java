package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.HostDBModel;

import java.util.List;

/**
 * The hosts table.
 */
public class HostsDBAdapter extends DBAdapter<HostDBModel> {
    public HostsDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "hosts");
    }

    public List<HostDBModel> getItemsListByGroupId(long groupId) {
        return getItemList("group_id = ?", String.valueOf(groupId));
    }

    /**
     * The hosts in the group (a deleted host leaves the table, so every one counts).
     */
    public int getItemsCountWhichNotDeleted(long groupId) {
        return getItemsListByGroupId(groupId).size();
    }

    @Override
    protected HostDBModel fromCursor(Cursor cursor) {
        return new HostDBModel(cursor);
    }
}
