package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the records of one table of the local database.
 */
public abstract class DBAdapter<T extends DBModel> {
    private final SQLiteOpenHelper dbHelper;
    private final String table;

    protected DBAdapter(SQLiteOpenHelper dbHelper, String table) {
        this.dbHelper = dbHelper;
        this.table = table;
    }

    protected abstract T fromCursor(Cursor cursor);

    /**
     * Null when no record has this id (unsaved models carry -1).
     */
    public T getItemByLocalId(long id) {
        List<T> items = getItemList("_id = ?", String.valueOf(id));
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Null when no record carries this server id.
     */
    public T getItemByRemoteId(long id) {
        List<T> items = getItemList("id_on_server = ?", String.valueOf(id));
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Inserts a model with id -1 and stores its new id on it; updates the record of any other id.
     * Returns the local id.
     */
    public long save(T item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = item.toContentValues();
        if (item.getIdInDatabase() == -1) {
            item.setIdInDatabase(db.insertOrThrow(table, null, values));
        } else {
            db.update(table, values, "_id = ?", new String[]{String.valueOf(item.getIdInDatabase())});
        }
        return item.getIdInDatabase();
    }

    /**
     * Whether any record carries a nonzero status: changed here and not yet sent by a sync.
     */
    public boolean hasUnsyncedItems() {
        return !getUnsyncedItems().isEmpty();
    }

    public List<T> getUnsyncedItems() {
        return getItemList("status != ?", "0");
    }

    protected SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public List<T> getItems() {
        return getItemList(null);
    }

    /**
     * Clears the sync time of the records that match, so the next full sync counts them as changed.
     */
    public void invalidate(String selection) {
        ContentValues values = new ContentValues();
        values.putNull("updated_at");
        dbHelper.getWritableDatabase().update(table, values, selection, null);
    }

    protected List<T> getItemList(String selection, String... selectionArgs) {
        List<T> items = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase()
                .query(table, null, selection, selectionArgs, null, null, "_id")) {
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        }
        return items;
    }
}
