/*
 * Stores a tag's title beside the shared DBModel columns and moves it between a Cursor row and
 * ContentValues; the title has no setter, so it is fixed once the object is built.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A tag that hosts carry.
 */
public class TagDBModel extends DBModel {
    private String title;

    public TagDBModel(String title) {
        this.title = title;
    }

    public TagDBModel(Cursor cursor) {
        super(cursor);
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        return values;
    }

    public String getTitle() {
        return title;
    }
}
