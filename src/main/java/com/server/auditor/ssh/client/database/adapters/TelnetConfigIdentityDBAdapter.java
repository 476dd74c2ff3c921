/*
 * Gives the "telnet_config_identity" table the shared DBAdapter operations, plus a lookup of the
 * identity link of one Telnet config, with rows read as TelnetConfigIdentityDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;

import java.util.List;

/**
 * Links from Telnet configs to identities.
 */
public class TelnetConfigIdentityDBAdapter extends DBAdapter<TelnetConfigIdentityDBModel> {
    public TelnetConfigIdentityDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "telnet_config_identity");
    }

    public TelnetConfigIdentityDBModel findItemByTelnetConfigId(Long configId) {
        // String.valueOf turns a null id into the text "null", and "= ?" never matches a NULL
        // column, so rows without a config are not found this way; with several links, the first
        // listed wins.
        List<TelnetConfigIdentityDBModel> items = getItemList("telnet_config_id = ?", String.valueOf(configId));
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    protected TelnetConfigIdentityDBModel fromCursor(Cursor cursor) {
        return new TelnetConfigIdentityDBModel(cursor);
    }
}
