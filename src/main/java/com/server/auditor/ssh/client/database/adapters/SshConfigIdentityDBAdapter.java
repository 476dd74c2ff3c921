/*
 * Maps ssh_config_identity rows, each linking an SSH config id to an identity id, to
 * SshConfigIdentityDBModel, and finds the link of one config.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;

import java.util.List;

/**
 * Links from SSH configs to identities.
 */
public class SshConfigIdentityDBAdapter extends DBAdapter<SshConfigIdentityDBModel> {
    public SshConfigIdentityDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "ssh_config_identity");
    }

    public SshConfigIdentityDBModel findItemBySshConfigId(Long configId) {
        // A null configId becomes the text "null", which matches no integer row, so the result is
        // null.
        List<SshConfigIdentityDBModel> items = getItemList("ssh_config_id = ?", String.valueOf(configId));
        // When several links share a config, the one with the lowest _id wins, since rows come
        // ordered by _id.
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    protected SshConfigIdentityDBModel fromCursor(Cursor cursor) {
        return new SshConfigIdentityDBModel(cursor);
    }
}
