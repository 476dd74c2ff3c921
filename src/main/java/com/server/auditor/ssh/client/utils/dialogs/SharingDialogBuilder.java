package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Fills dialogs about sharing.
 */
public class SharingDialogBuilder {
    private final AlertDialog.Builder builder;

    public SharingDialogBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    /**
     * The warning shown before a group's sharing is turned on or off.
     */
    public AlertDialog.Builder createSharingChangeWarning() {
        return builder.setTitle(R.string.sharing_change_title).setMessage(R.string.sharing_change_message);
    }
}
