/*
 * Click handler that cancels and then dismisses the clicked dialog, shared as one stateless
 * object.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        dialog.dismiss()
    }
}
