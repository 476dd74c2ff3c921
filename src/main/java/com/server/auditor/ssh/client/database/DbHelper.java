/*
 * Defines the schema once in TABLES: onCreate builds each table from the shared columns plus its
 * own, and clearAll empties the same list. A table added there is therefore both created and
 * cleared. The file is local_storage.db at version 1.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one local database. Every table has the local id and the sync columns that
 * DBModel reads; the second entry of each row below lists the table's own columns.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * AUTOINCREMENT keeps a deleted _id from being reused; status 0 marks a synced row, as
     * DBAdapter selects unsynced rows by status != 0.
     */
    private static final String COMMON_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id_on_server INTEGER, updated_at TEXT, status INTEGER NOT NULL DEFAULT 0";
    /**
     * A null second entry means the table has only the common columns; each name must match the
     * one its adapter passes to DBAdapter.
     */
    private static final String[][] TABLES = {
            {"groups", "title TEXT, parent_group_id INTEGER, ssh_config_id INTEGER, "
                    + "telnet_config_id INTEGER, is_shared INTEGER NOT NULL DEFAULT 0"},
            {"hosts", "title TEXT, address TEXT, group_id INTEGER"},
            {"ssh_config", "port INTEGER"},
            {"telnet_config", "port INTEGER"},
            {"identity", "username TEXT, password TEXT"},
            {"ssh_config_identity", "ssh_config_id INTEGER, identity_id INTEGER"},
            {"telnet_config_identity", "telnet_config_id INTEGER, identity_id INTEGER"},
            {"tags", "title TEXT"},
            {"tag_group", "tag_id INTEGER, group_id INTEGER"},
            {"tag_host", null},
            {"ssh_key", null},
            {"proxy", null},
            {"snippet", null},
            {"snippet_host", null},
            {"port_knocking", null},
            {"pf_rules", null},
            {"known_hosts", null},
            {"chain_hosts", null},
    };

    public DbHelper(Context context) {
        super(context, "local_storage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            // For {"tags", "title TEXT"} this runs CREATE TABLE tags (<common columns>, title
            // TEXT).
            db.execSQL("CREATE TABLE " + table[0] + " (" + COMMON_COLUMNS
                    + (table[1] == null ? "" : ", " + table[1]) + ")");
        }
    }

    /** Deletes every record that the account keeps on this device. */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        for (String[] table : TABLES) {
            // A null where clause deletes every row; AUTOINCREMENT counters are kept, so new ids
            // continue past the deleted ones.
            db.delete(table[0], null, null);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
