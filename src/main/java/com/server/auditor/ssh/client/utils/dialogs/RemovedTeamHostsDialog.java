package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;

/**
 * Tells that the group holds hosts of a team the account is no longer in. It can only be
 * closed through its button.
 */
public final class RemovedTeamHostsDialog {
    private RemovedTeamHostsDialog() {
    }

    public static void show(FragmentActivity activity, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.removed_team_hosts_message)
                .setPositiveButton(R.string.continue_title, onClickListener)
                .setCancelable(false)
                .show();
    }
}
