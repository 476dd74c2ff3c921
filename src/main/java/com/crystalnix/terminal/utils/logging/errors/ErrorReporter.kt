/*
 * Forwards each error to ExceptionLogger, which logs it with its stack trace.
 */
package com.crystalnix.terminal.utils.logging.errors

import com.crystalnix.terminal.utils.logging.ExceptionLogger

object ErrorReporter {
    @JvmStatic
    fun report(error: Throwable) {
        ExceptionLogger.logException(error)
    }
}
