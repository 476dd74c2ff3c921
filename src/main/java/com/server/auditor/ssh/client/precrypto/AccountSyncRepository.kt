/*
 * Asks the server to clear the account's history, running the call on the network dispatcher so
 * callers may suspend from any thread.
 */
package com.server.auditor.ssh.client.precrypto

import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.server.auditor.ssh.client.app.ApiKeyHolder
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class AccountSyncRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {
    /** Drops the account's history on the server; a failure is only logged. */
    suspend fun clearRemoteHistory() = withContext(networkDispatcher) {
        try {
            // With no REST client the call is skipped silently. The response is not inspected, so
            // an error status is ignored too.
            restApiClientFactory.createRestInterface()?.clearHistory()
        } catch (e: IOException) {
            ExceptionLogger.logException(e)
        }
    }
}
