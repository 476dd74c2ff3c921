/*
 * Passes the throwable to ExceptionLogger and returns null, whose Nothing? type fits any nullable
 * slot.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.crystalnix.terminal.utils.logging.ExceptionLogger

internal object LogThrowable : (Throwable) -> Nothing? {
    override fun invoke(throwable: Throwable): Nothing? {
        ExceptionLogger.logException(throwable)
        return null
    }

}
