/*
 * Sends each message to the Android info log under the tag TerminalLogger.
 */
package com.crystalnix.terminal.utils.logging

import android.util.Log

object TerminalLogger {
    @JvmStatic
    fun log(message: String) {
        Log.i("TerminalLogger", message)
    }
}
