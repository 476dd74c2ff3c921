/*
 * Reads and writes the "tags" table through the shared DBAdapter base and rewrites a group's rows
 * in the "tag_group" link table. Both lookups go through getItemList, and fromCursor turns each
 * row it yields into a TagDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.List;

/**
 * The tags table, and the links from tags to groups.
 */
public class TagDBAdapter extends DBAdapter<TagDBModel> {
    public TagDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "tags");
    }

    public TagDBModel findItemByTitle(String title) {
        // Returns the first row, or null when no tag has the title; among duplicates, the order
        // from getItemList decides.
        List<TagDBModel> items = getItemList("title = ?", title);
        return items.isEmpty() ? null : items.get(0);
    }

    public List<TagDBModel> getItemsByGroupId(long groupId) {
        return getItemList("_id IN (SELECT tag_id FROM tag_group WHERE group_id = ?)", String.valueOf(groupId));
    }

    /**
     * Replaces the group's tags with the given saved tags.
     */
    public void setGroupTags(long groupId, List<TagDBModel> tags) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first makes the list a full replacement, so an empty list leaves the group with
        // no tags; a tag still at -1 from DBModel would be linked as -1.
        db.delete("tag_group", "group_id = ?", new String[]{String.valueOf(groupId)});
        for (TagDBModel tag : tags) {
            ContentValues values = new ContentValues();
            values.put("tag_id", tag.getIdInDatabase());
            values.put("group_id", groupId);
            db.insertOrThrow("tag_group", null, values);
        }
    }

    @Override
    protected TagDBModel fromCursor(Cursor cursor) {
        return new TagDBModel(cursor);
    }
}
