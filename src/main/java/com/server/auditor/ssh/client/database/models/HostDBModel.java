/*
 * Carries a host's title, address and optional group link between a stored row and ContentValues,
 * on top of the shared DBModel columns. Title and address are fixed once the object is built; only
 * the group link can change, through setGroupId.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A host; a null group id keeps it outside every group.
 */
public class HostDBModel extends DBModel {
    private String title;
    private String address;
    private Long groupId;

    /**
     * Leaves groupId null and the local id at -1 until setGroupId and setIdInDatabase change them.
     */
    public HostDBModel(String title, String address) {
        this.title = title;
        this.address = address;
    }

    public HostDBModel(Cursor cursor) {
        super(cursor);
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        // A NULL group_id stays null through DBModel.getLong.
        groupId = getLong(cursor, "group_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("address", address);
        values.put("group_id", groupId);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
