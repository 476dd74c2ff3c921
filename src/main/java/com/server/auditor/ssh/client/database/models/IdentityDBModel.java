/*
 * Moves a username and password between a stored row and ContentValues, beside the shared DBModel
 * columns, and turns them into an Identity through convertToIdentity.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.models.Identity;

/**
 * A stored identity: the user name and password a config logs in with.
 */
public class IdentityDBModel extends DBModel {
    private String username;
    private String password;

    public IdentityDBModel(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public IdentityDBModel(Cursor cursor) {
        super(cursor);
        username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
        password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("username", username);
        values.put("password", password);
        return values;
    }

    /**
     * Builds a new Identity from the two fields on each call; nothing else of the stored row, such
     * as its ids, goes into it.
     */
    public Identity convertToIdentity() {
        return new Identity(username, password);
    }
}
