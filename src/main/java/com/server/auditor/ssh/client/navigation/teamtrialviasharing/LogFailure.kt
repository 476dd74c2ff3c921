/*
 * Logs the throwable through ExceptionLogger and yields null, usable as any nullable fallback.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.crystalnix.terminal.utils.logging.ExceptionLogger

internal object LogFailure : (Throwable) -> Nothing? {
    override fun invoke(throwable: Throwable): Nothing? {
        ExceptionLogger.logException(throwable)
        return null
    }
}
