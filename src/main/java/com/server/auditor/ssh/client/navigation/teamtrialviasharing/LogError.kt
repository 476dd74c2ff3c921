/*
 * Sends the throwable to ExceptionLogger, then returns null; Nothing? fits any nullable result.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.crystalnix.terminal.utils.logging.ExceptionLogger

internal object LogError : (Throwable) -> Nothing? {
    override fun invoke(throwable: Throwable): Nothing? {
        ExceptionLogger.logException(throwable)
        return null
    }
}
