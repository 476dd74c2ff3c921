package com.server.auditor.ssh.client.utils.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.widget.ProgressBar

/** A dialog that shows [message] with a spinner while a request runs; the user can't cancel it. */
class ProgressDialogBuilder(private val message: String) {
    private var dialog: AlertDialog? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun show(activity: Activity) {
        dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setView(ProgressBar(activity))
            .setCancelable(false)
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
