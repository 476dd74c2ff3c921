/*
 * Reads the shared columns from a Cursor row and writes them back as ContentValues. Each subclass
 * shown calls super(cursor) or super.toContentValues() first and adds its own columns to the same
 * object.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A local record: its id in the local database (-1 until it is saved) and the sync columns
 * every table has. Subclasses add their own columns in toContentValues and their Cursor
 * constructor.
 */
public class DBModel {
    /**
     * -1 marks an object not yet stored; toContentValues does not write it.
     */
    private long idInDatabase = -1;
    private Long idOnServer;
    private String updatedAt;
    private int status;

    public DBModel() {
    }

    public DBModel(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // so any query feeding this constructor must select _id, id_on_server, updated_at and
        // status.
        idInDatabase = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        idOnServer = getLong(cursor, "id_on_server");
        updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updated_at"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
    }

    /**
     * Checks isNull first, so an SQL NULL comes back as null rather than as a number; the optional
     * ids and ports are read this way.
     */
    protected static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A null idOnServer is stored as SQL NULL; _id is left out, so updates made with these
        // values do not change the row's id.
        values.put("id_on_server", idOnServer);
        values.put("updated_at", updatedAt);
        values.put("status", status);
        return values;
    }

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public Long getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(Long idOnServer) {
        this.idOnServer = idOnServer;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
