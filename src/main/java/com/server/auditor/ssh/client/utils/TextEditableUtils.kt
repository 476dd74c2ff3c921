/*
 * Makes a new Editable that holds a given string, callable statically from Java.
 */
package com.server.auditor.ssh.client.utils

import android.text.Editable

object TextEditableUtils {
    @JvmStatic
    fun toEditable(text: String): Editable = Editable.Factory.getInstance().newEditable(text)
}
