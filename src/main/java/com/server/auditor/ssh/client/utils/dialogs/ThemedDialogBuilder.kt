package com.server.auditor.ssh.client.utils.dialogs

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.annotation.StringRes

/** Builds an alert from string resources; a null message leaves the message out. */
class ThemedDialogBuilder(private val builder: AlertDialog.Builder) {
    fun setMessage(@StringRes message: Int?) = apply {
        message?.let { builder.setMessage(it) }
    }

    fun setPositiveButton(@StringRes text: Int, listener: DialogInterface.OnClickListener?) = apply {
        builder.setPositiveButton(text, listener)
    }

    fun show(): AlertDialog = builder.show()
}
